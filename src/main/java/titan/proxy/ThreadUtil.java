/*
 * Runs a task or sleeps while discarding any Throwable; an interrupted sleep just returns early
 * with the interrupt status cleared.
 */
package titan.proxy;

public class ThreadUtil {
	/**
	 * 运行一个任务，从不抛出异常
	 */
	public static void runSafely(Runnable r) {
		try {
			r.run();
		} catch (Throwable t) {

		}
	}

	/**
	 * 线程sleep，从不异常
	 */
	public static void sleepQuietly(long millseconds) {
		try {
			Thread.sleep(millseconds);
		} catch (Throwable ignored) {
		}
	}
}
