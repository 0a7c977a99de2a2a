package de.belvonia.ersteschritte.data;

/**
 * One row of the table "steps": a pedometer step and the month (text) it stands for.
 */
public class Step {
	private final int _id;
	private final String _month;
	private final int _step;

	public Step(int id, String month, int step) {
		_id = id;
		_month = month;
		_step = step;
	}

	public String getMonth() {
		return _month;
	}

	public int getStep() {
		return _step;
	}
}
