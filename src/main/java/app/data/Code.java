/*
 * Holds one t_codes row as built by Database.readCode. The constructor copies code, alias,
 * description, date, status and weight into the fields.
 */
package app.data;

/**
 * Code data model
 */
public class Code {

	public String code;
	public String alias;
	public String description;
	public String date;
	public int status;
	public float weight;

	public Code(String code, int userId, String alias, String description, String date, int status, int age, float height, float weight) {
		this.code = code;
		this.alias = alias;
		this.description = description;
		this.date = date;
		this.status = status;
		this.weight = weight;
	}
}
