/*
 * Lifecycle contract for a game loop: start, pause, resume, stop, sleep and a running check.
 */
package interfaces;

public interface GameThread {
	
	void start();
	
	void resume();
	
	void pause();
	
	void stop();

	void sleep(long delay);

	boolean isRunning();
}
