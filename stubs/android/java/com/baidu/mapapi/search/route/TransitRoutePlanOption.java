/* Stand-in for the Baidu search SDK's TransitRoutePlanOption: the start, end and city of a transit route search
 * (the stand-in route service keeps the city but plans from the two points alone). */
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
	public PlanNode mFrom;
	public PlanNode mTo;
	public String mCityName;

	public TransitRoutePlanOption from(PlanNode from) {
		mFrom = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		mTo = to;
		return this;
	}

	public TransitRoutePlanOption city(String city) {
		mCityName = city;
		return this;
	}
}
