package com.genexus.deployment.client;

/**
 * Answers the windows of child programs on the X display, as a user at the keyboard does.
 */
public class Dialogs
{
	/**
	 * Until interrupted, sends the keys to every window whose title matches.
	 */
	public static Thread answer(String title, String keys)
	{
		Thread t = new Thread(() -> {
			Process p = null;
			try
			{
				while (!Thread.currentThread().isInterrupted())
				{
					Thread.sleep(700);
					// With no window manager, a click gives the window the keyboard.
					p = new ProcessBuilder("sh", "-c", "for w in $(xdotool search --name \"$0\"); do eval $(xdotool getwindowgeometry --shell $w);"
						+ " xdotool mousemove $((X+10)) $((Y+10)) click 1 sleep 0.3 key $1; done", title, keys).start();
					p.waitFor();
				}
			}
			catch (Exception e)
			{
				if (p != null) p.destroy();
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}
}
