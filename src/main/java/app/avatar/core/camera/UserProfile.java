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
	public int pictureHeight;
	public int pictureWidth;
	public float horizontalAngle;
	public float verticalAngle;
	public double frontGravityX;
	public double frontGravityY;
	public double frontGravityZ;
	public double sideGravityX;
	public double sideGravityY;
	public double sideGravityZ;

	public UserProfile(int gender, int age, float height, float weight, int pictureHeight, int pictureWidth,
					   float horizontalAngle, float verticalAngle, double[] frontGravity, double[] sideGravity) {
		this.gender = gender;
		this.age = age;
		this.height = height;
		this.weight = weight;
		this.pictureHeight = pictureHeight;
		this.pictureWidth = pictureWidth;
		this.horizontalAngle = horizontalAngle;
		this.verticalAngle = verticalAngle;
		this.frontGravityX = frontGravity[0];
		this.frontGravityY = frontGravity[1];
		this.frontGravityZ = frontGravity[2];
		this.sideGravityX = sideGravity[0];
		this.sideGravityY = sideGravity[1];
		this.sideGravityZ = sideGravity[2];
	}
}
