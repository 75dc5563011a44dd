/* Stand-in for the Baidu search SDK's TransitRoutePlanOption: the start and end of a transit route search (the
 * stand-in route service plans from the two points alone, so the city is not kept). */
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
	public PlanNode mFrom;
	public PlanNode mTo;

	public TransitRoutePlanOption from(PlanNode from) {
		mFrom = from;
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		mTo = to;
		return this;
	}

	public TransitRoutePlanOption city(String city) {
		return this;
	}
}
