package com.google.android.gms.ads.d;

/**
 * Stand-in for the ad service's rewarded-video listener: m() loaded, a(reward) rewarded,
 * d(code) failed to load, n()/o()/p()/q() opened, started, closed and left the app.
 */
public interface c {
	void m();

	void a(a_2 reward);

	void d(int errorCode);

	void n();

	void o();

	void p();

	void q();
}
