/*
 * A 2D point stored in polar form, with theta kept in [0, 2π) by the setters and by rotate. x and
 * y are computed on demand, and the cartesian operations convert back to polar form.
 */
package com.mironia;

public class Point {
	private double theta = 0;
	private double radius = 0;
	
	public Point() {
	}
	
	public Point(double x, double y) {
		setCartesianCoordinate(x, y);
	}
	
	public Point(Point point) {
		theta = point.getTheta();
		radius = point.getRadius();
	}
	
	public void setPolarCoordinates(double radius, double theta) {
		this.radius = radius;
		// Java's % keeps the sign, so -π/2 stays -π/2 and the line below turns it into 3π/2.
		this.theta = theta % (2*Math.PI);
		if (this.theta < 0)
			this.theta += 2*Math.PI;
	}
	
	public void setCartesianCoordinate(double x, double y) {
		radius = Math.sqrt(x*x + y*y);
		if (radius == 0)
			theta = 0;
		else {
			// acos only gives [0, π]. For (0, -1): radius 1, acos(0) = π/2, and since y < 0 this
			// becomes 3π/2.
			theta = Math.acos(x / radius);
			if (y < 0)
				theta = 2 * Math.PI - theta;
		}
	}
	
	public void rotate(double dtheta) {
		theta += dtheta;
		theta %= 2*Math.PI;
		if (theta < 0)
			theta += 2*Math.PI;
	}
	
	public void expand(double dradius) {
		radius += dradius;
	}
	
	public void multiplicativeExpand(double alpha) {
		radius *= alpha;
	}
	
	public void translate(Point d) {
		setCartesianCoordinate(getX() + d.getX(), getY() + d.getY());
	}
	
	public void reverseTranslate(Point d) {
		setCartesianCoordinate(getX() - d.getX(), getY() - d.getY());
	}
	
	public void translate(double dx, double dy) {
		setCartesianCoordinate(getX() + dx, getY() + dy);
	}
	
	public double getRadius() {
		return radius;
	}
	
	public double getTheta() {
		return theta;
	}
	
	public double getX() {
		return radius * Math.cos(theta);
	}
	
	public double getY() {
		return radius * Math.sin(theta);
	}
	
	/**
	 * Turns a negative radius into its positive equivalent. For example, radius -2 at π/4 becomes
	 * radius 2 at 5π/4.
	 */
	public void rectify() {
		if (radius < 0) {
			radius = -radius;
			theta = (theta + Math.PI) % (2*Math.PI);
		}
	}
}
