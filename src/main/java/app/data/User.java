/*
 * Holds one t_users row read by Database.getUsers. The constructor keeps id, nickname, birthday,
 * gender and height.
 */
package app.data;

/**
 * User data model
 */
public class User {

	public int id;
	public String nickname;
	public String birthday;
	public int gender;
	public float height;

	public User(
		int id,
		String nickname,
		String birthday,
		int gender,
		float height,
		String firstCode,
		String created,
		int status) {
		this.id = id;
		this.nickname = nickname;
		this.birthday = birthday;
		this.gender = gender;
		this.height = height;
	}
}
