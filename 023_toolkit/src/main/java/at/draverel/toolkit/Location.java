/*
 * A point in the plane stored in polar form, as a distance from the origin and an angle in
 * radians. getX and getY compute Cartesian coordinates with cos and sin, so they may differ from
 * the inputs by rounding.
 */
package at.draverel.toolkit;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import java.util.Random;

public class Location {

	private static final Random RANDOM = new Random();

	public static final Location CENTER = new Location(0, 0);

	private final double distance;
	private final double angle;

	/**
	 * Coordinates fall in [0, maxX) and [0, maxY).
	 */
	public static Location createRandomLocation(double maxX, double maxY) {
		return createFromCartesian(RANDOM.nextDouble() * maxX, RANDOM.nextDouble() * maxY);
	}

	/**
	 * For example, (3, 4) becomes distance 5 and an angle of about 0.927 radians; atan2 keeps
	 * angles between -pi and pi.
	 */
	public static Location createFromCartesian(double x, double y) {
		double distance = sqrt(x * x + y * y);
		double angle = atan2(y, x);
		return new Location(distance, angle);
	}

	public static Location createFromPolar(double distance, double angle) {
		return new Location(distance, angle);
	}

	private Location(double distance, double angle) {
		this.distance = distance;
		this.angle = angle;
	}

	public double getX() {
		return cos(angle) * distance;
	}

	public double getY() {
		return sin(angle) * distance;
	}

	public double getDistance() {
		return distance;
	}

	public double getAngle() {
		return angle;
	}

	/**
	 * Uses the law of cosines on both radii and the difference of their angles. For example, from
	 * (3, 4) to CENTER gives sqrt(25 + 0 - 0) = 5.
	 */
	public double distanceTo(Location location) {
		double gamma = abs(angle - location.angle);
		// c^2 = a^2 + b^2 - 2 * a * b * cos(gamma)
		return sqrt(pow(distance, 2) + pow(location.distance, 2) - 2 * distance * location.distance * cos(gamma));
	}

	@Override
	public String toString() {
		return String.format("(%.2f, %.2f)", getX(), getY());
	}
}
