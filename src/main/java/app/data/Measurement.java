/*
 * Holds one t_measurements row. The code field receives the me_mm_code value passed as
 * measureValueCode, not me_code.
 */
package app.data;

/**
 * Measurement data model
 */
public class Measurement {

	public long id;
	public String code;
	public float value;
	public String text;

	public Measurement(long id, String measureCode, String measureValueCode, float measureValue, String measureValueText) {
		this.id = id;
		this.code = measureValueCode;
		this.value = measureValue;
		this.text = measureValueText;
	}

}
