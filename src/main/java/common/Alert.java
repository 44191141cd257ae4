/*
 * Counts down to a target moment given as a YYYYMMDDHHSS number. The constructor turns the target
 * into a budget of seconds. Time left is that budget minus the whole seconds of wall-clock time
 * since construction, so later reads never parse the timestamp again.
 */
package common;

public class Alert {
	
	private long initTime = 0;
	private long expirationTimeStamp = 0;
	private long secondsLeft = 0;
	
	public Alert(long expirationStampYYYYMMDDHHSS) {
		// A target in the past is raised to now, so the countdown starts at zero and not below it.
		expirationTimeStamp = Math.max(expirationStampYYYYMMDDHHSS, F.getYYYYMMDDHHSS());
		secondsLeft = F.getSecondsDiff(F.getYYYYMMDDHHSS(), expirationTimeStamp);
		initTime = System.currentTimeMillis();
		
		//if too many seconds, just set it to now (we got 0 seconds left)
		if(secondsLeft > 365 * 24 * 3600){
			// Example: a target 400 days ahead is more than 31,536,000 seconds away, so the alert
			// expires at once.
			expirationTimeStamp = F.getYYYYMMDDHHSS();
			secondsLeft = 0;
		}
	}
	
	public boolean isExpired() {
		return (expirationTimeStamp != 0 && getTimeLeftSeconds() <= 0 );
	}
	
	public Long getExpirationTimeStamp() {
		return expirationTimeStamp;
	}
	
	public long getTimeLeftSeconds() {
		long timeLeft = 0;
		
		if (expirationTimeStamp != 0) {
			// The cast truncates, so 1.9 seconds elapsed counts as 1.
			int secondsFromInit = (int)((System.currentTimeMillis()-initTime) / 1000);
			timeLeft = secondsLeft - secondsFromInit;
		}

		return timeLeft;
	}
	
	public void speedUpSeconds(long seconds) {
		expirationTimeStamp = F.reduceSeconds(expirationTimeStamp, seconds);
		secondsLeft -= seconds;
	}
	
	public static Alert setRelativeExpirationSeconds(int secondsFromNow) {
		return new Alert(F.getYYYYMMDDHHSS(secondsFromNow));
	}

	public static Alert setRelativeExpirationSeconds(long secondsFromNow) {
		return new Alert(F.getYYYYMMDDHHSS(secondsFromNow));
	}
	
	public static Alert setRelativeExpirationMillis(int millisFromNow) {
		return new Alert(F.getYYYYMMDDHHSSMillis(millisFromNow));
	}

	public static Alert setRelativeExpirationMillis(long millisFromNow) {
		return new Alert(F.getYYYYMMDDHHSSMillis(millisFromNow));
	}
	
}
