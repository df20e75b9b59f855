package app.avatar.core.camera;

/**
 * What the capture flow hands to the reconstruction: the user's data and the capture values, in
 * JSONUserParameters' order (picture height and width, horizontal and vertical view angles, front
 * gravity gx0..gz0, side gravity gx1..gz1).
 */
public class UserProfile {

	public int gender;
	public int age;
	public float height;
	public float weight;
	public int fifthParameter;
	public int sixthParameter;
	public float seventhParameter;
	public float eighthParameter;
	public double ninthParameter;
	public double tenthParameter;
	public double eleventhParameter;
	public double twelfthParameter;
	public double thirteenthParameter;
	public double fourteenthParameter;

	public UserProfile(int gender, int age, float height, float weight, int pictureHeight, int pictureWidth,
					   float horizontalAngle, float verticalAngle, double[] frontGravity, double[] sideGravity) {
		this.gender = gender;
		this.age = age;
		this.height = height;
		this.weight = weight;
		this.fifthParameter = pictureHeight;
		this.sixthParameter = pictureWidth;
		this.seventhParameter = horizontalAngle;
		this.eighthParameter = verticalAngle;
		this.ninthParameter = frontGravity[0];
		this.tenthParameter = frontGravity[1];
		this.eleventhParameter = frontGravity[2];
		this.twelfthParameter = sideGravity[0];
		this.thirteenthParameter = sideGravity[1];
		this.fourteenthParameter = sideGravity[2];
	}
}
