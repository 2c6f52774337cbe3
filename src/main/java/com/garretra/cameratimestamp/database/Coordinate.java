/*
 * Splits a signed decimal-degree value into degrees, minutes, seconds and a compass letter. The
 * sign picks the letter (N/S for latitude, E/W for longitude) and the absolute value is split into
 * parts; zero counts as N or E. Each factory fills a new instance directly, and only the direction
 * has a setter.
 */
package com.garretra.cameratimestamp.database;

public class Coordinate {
	private int m_iDegrees;
	private int m_iMinutes;
	private double m_dSeconds;
	private String m_sDirection;

	public int getDegrees() {
		return m_iDegrees;
	}

	public int getMinutes() {
		return m_iMinutes;
	}

	public double getSeconds() {
		return m_dSeconds;
	}

	public String getDirection() {
		return m_sDirection;
	}

	public void setDirection(String direction) {
		this.m_sDirection = direction;
	}

	public static Coordinate fromLatitude(double dLatitude) {
		Coordinate newCoordinate = new Coordinate();
		if (dLatitude >= 0) {
			newCoordinate.setDirection("N");
		} else {
			newCoordinate.setDirection("S");
		}

		dLatitude = Math.abs(dLatitude);
		newCoordinate.m_iDegrees = (int) dLatitude;
		newCoordinate.m_iMinutes = (int) ((dLatitude - newCoordinate.m_iDegrees) * 60.0);
		// Subtracting whole degrees and minutes leaves the fraction of a minute, scaled to
		// seconds; for 10.25 this gives 10°, 15', 0".
		newCoordinate.m_dSeconds = (dLatitude - newCoordinate.m_iDegrees - newCoordinate.m_iMinutes / 60.0) * 3600.0;
		// From here the seconds field holds whole thousandths of a second, truncated rather than
		// rounded.
		newCoordinate.m_dSeconds = (int) (newCoordinate.m_dSeconds * 1000);

		return newCoordinate;
	}

	public static Coordinate fromLongitude(double dLongitude) {
		Coordinate newCoordinate = new Coordinate();
		if (dLongitude >= 0) {
			newCoordinate.setDirection("E");
		} else {
			newCoordinate.setDirection("W");
		}

		dLongitude = Math.abs(dLongitude);
		newCoordinate.m_iDegrees = (int) dLongitude;
		newCoordinate.m_iMinutes = (int) ((dLongitude - newCoordinate.m_iDegrees) * 60.0);
		newCoordinate.m_dSeconds = (dLongitude - newCoordinate.m_iDegrees - newCoordinate.m_iMinutes / 60.0) * 3600.0;
		newCoordinate.m_dSeconds = (int) (newCoordinate.m_dSeconds * 1000);

		return newCoordinate;
	}
}
