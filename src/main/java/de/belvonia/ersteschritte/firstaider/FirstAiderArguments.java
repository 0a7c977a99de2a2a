/*
 * Serializable holder for three independent pairs of page and parent ids, e1 to e3, each a
 * nullable Integer that starts as null and is read and written only through plain getters and
 * setters.
 */
package de.belvonia.ersteschritte.firstaider;

import java.io.Serializable;

public class FirstAiderArguments implements Serializable {

	/**
	 * Null means the pair has not been set, so callers must check before unboxing, since
	 * converting a null Integer to int throws.
	 */
	private Integer e1_pageId = null;
	private Integer e1_parentId = null;

	private Integer e2_pageId = null;
	private Integer e2_parentId = null;
	
	private Integer e3_pageId = null;
	private Integer e3_parentId = null;

	/**
	 * Getter / Setter
	 */
	
	public Integer getE1_pageId() {
		return e1_pageId;
	}

	public void setE1_pageId(Integer e1PageId) {
		e1_pageId = e1PageId;
	}

	public Integer getE1_parentId() {
		return e1_parentId;
	}

	public void setE1_parentId(Integer e1ParentId) {
		e1_parentId = e1ParentId;
	}

	public Integer getE2_pageId() {
		return e2_pageId;
	}

	public void setE2_pageId(Integer e2PageId) {
		e2_pageId = e2PageId;
	}

	public Integer getE2_parentId() {
		return e2_parentId;
	}

	public void setE2_parentId(Integer e2ParentId) {
		e2_parentId = e2ParentId;
	}
	
	public Integer getE3_pageId() {
		return e3_pageId;
	}

	public void setE3_pageId(Integer e3PageId) {
		e3_pageId = e3PageId;
	}

	public Integer getE3_parentId() {
		return e3_parentId;
	}

	public void setE3_parentId(Integer e3ParentId) {
		e3_parentId = e3ParentId;
	}

}
