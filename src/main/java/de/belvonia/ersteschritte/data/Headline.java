package de.belvonia.ersteschritte.data;

/**
 * One row of the table Headlines01: a headline ("main\nsub") of a topic in a pedometer step.
 */
public class Headline {
	private final int _id;
	private final int _topicId;
	private final int _step;
	private final String _headline;

	public Headline(int id, int topicId, int step, String headline) {
		_id = id;
		_topicId = topicId;
		_step = step;
		_headline = headline;
	}
}
