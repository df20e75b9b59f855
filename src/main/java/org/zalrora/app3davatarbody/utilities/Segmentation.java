package org.zalrora.app3davatarbody.utilities;

// Bindings to the native segmentation library; the implementations live in native code.
public class Segmentation {

	/**
	 * Each call throws UnsatisfiedLinkError unless a loaded native library provides the matching
	 * symbol.
	 */
	public static native int getSilhouette(int frameWidth, int frameHeight,
										   int bbx1, int bby1, int bbx2,
										   int bby2, int[] in, int[] out, int beStrict);

	public static native String authenticateUser();

	public static native String checkToken(String token);

	public static native String getNewToken(String accessToken, String refreshToken);

}
