/*
 * Serializable holder for one pedometer entry: id, step, topic id, content id, topic title and
 * topic icon. Each field is boxed and starts as null, so null means not set. Values are read and
 * written only through plain getters and setters.
 */
package de.belvonia.ersteschritte.pedometer;

import java.io.Serializable;

public class PedometerArguments implements Serializable {

	private Long   _id        = null;
  private Integer step      = null;
  private Integer topicid   = null;
	private Integer contentid = null;
  private String  topictitle = null;
	private String  topicicon = null;

  //@formatter:off
  public Long get_id() { return _id; }
  public void set_id(Long _id) { this._id = _id; }
  public Integer getStep() { return step; }
  public void setStep(Integer step) { this.step = step; }
  public Integer getTopicid() { return topicid; }
  public void setTopicid(Integer topicid) { this.topicid = topicid; }
  public String getTopictitle() { return topictitle; }
  public void setTopictitle(String topictitle) { this.topictitle = topictitle; }
  public String getTopicicon() { return topicicon; }
  public void setTopicicon(String topicicon) { this.topicicon = topicicon; }
  public Integer getContentid() { return contentid; }
  public void setContentid(Integer contentid) { this.contentid = contentid; }
  // @formatter:on
}
