/*
 * Groups the numbers describing a user and a capture: gender, age, height, weight, picture size,
 * two angles, six values gx0 to gz1, and two contour arrays. All fields are public and have no
 * getters, and the constructor copies its arguments in declaration order.
 */
package org.zalrora.app3davatarbody.gson;

public class JSONUserParameters {

    public int gender;
    public int age;
    public float height;
    public float weight;
    public int picture_height;
    public int picture_width;
    public float horizontal_angle;
    public float vertical_angle;
    public double gx0;
    public double gy0;
    public double gz0;
    public double gx1;
    public double gy1;
    public double gz1;
    public int[] front_matrix_contour;
    public int[] side_matrix_contour;


    /**
     * The contour arrays are stored by reference, not copied, so later changes the caller makes to
     * those arrays show in this object.
     */
    public JSONUserParameters(int gender, int age, float height, float weight, int picture_height,
                              int picture_width, float horizontal_angle, float vertical_angle,
                              double gx0, double gy0, double gz0, double gx1, double gy1, double gz1,
                              int[] front_matrix_contour, int[] side_matrix_contour){

        this.gender = gender;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.picture_height = picture_height;
        this.picture_width = picture_width;
        this.horizontal_angle = horizontal_angle;
        this.vertical_angle = vertical_angle;
        this.gx0 = gx0;
        this.gy0 = gy0;
        this.gz0 = gz0;
        this.gx1 = gx1;
        this.gy1 = gy1;
        this.gz1 = gz1;
        this.front_matrix_contour = front_matrix_contour;
        this.side_matrix_contour = side_matrix_contour;

    }

}
