/*
 * Holds a tag string; canaryMethod creates one and discards it.
 */
package unnamed;

public class CanaryTag {
  private String tag = null;
  
  public CanaryTag(String _tag) {
    tag = _tag;
  }
  
  public static void canaryMethod(){
    new CanaryTag("blue!");
  }
}
