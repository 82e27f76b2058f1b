/*
 * Drives the Swing manager window end to end against a client installed into a temporary home and
 * a local HTTP server that publishes two applications. Each test calls list handlers, menu
 * handlers and focus handlers on the event thread through invokeAndWait. It then polls with await
 * until the background work shows up in APPLICATIONS.INI, in the lists' item sets or in the client
 * directory. Modal dialogs are answered by whenShown or Dialogs.answer threads started before the
 * blocking call that opens them. The user.home property is swapped for the run and restored
 * afterwards.
 */
package com.genexus.deployment.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.genexus.deployment.client.HTTPJar.ParseINI;
import com.sun.net.httpserver.HttpServer;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The manager window, driven through its lists as clicks and keys drive them, with a temporary
 * home and a local server that publishes two applications.
 */
public class ManagerTest
{
	@TempDir
	File dir;
	File home, clientDir, root;
	HttpServer server;
	SunClientInterface manager;
	/**
	 * Captured when the instance is built, before install overwrites user.home; JUnit 5 builds one
	 * instance per test, so stop restores the value each test began with.
	 */
	String homeBefore = System.getProperty("user.home");

	/**
	 * The INI is written after the server starts because Server_List needs the server's URL;
	 * user.home is switched last so the setup helpers still run under the real home.
	 */
	@BeforeEach
	void install() throws Exception
	{
		home = new File(dir, "home");
		clientDir = TestKit.installClient(home);
		root = new File(dir, "server");
		publish("Demo", "1.0");
		publish("Other", "2.0");
		server = TestKit.serve(root, null, null);
		// Server_List holds only the /apps URL, so it becomes the single entry of serverList, and
		// the Launcher passes -Duser.home so applications the manager launches also use the
		// temporary home.
		TestKit.write(new File(clientDir, "APPLICATIONS.INI"), "IniVersion=1.0.0.3\nServer_List=" + TestKit.url(server) + "/apps\n"
			+ "Launcher=java -Duser.home=" + home.getPath() + " -cp\n");
		System.setProperty("user.home", home.getPath());
	}

	@AfterEach
	void stop() throws Exception
	{
		// manager is null when a test never opened the window or already disposed it and cleared
		// the field; disposal runs on the event thread like all other window calls.
		if (manager != null) SwingUtilities.invokeAndWait(() -> manager.dispose());
		server.stop(0);
		System.setProperty("user.home", homeBefore);
	}

	void publish(String app, String version) throws Exception
	{
		File apps = new File(root, "apps");
		// With no FILES.INI yet, the list starts from the [Applications] header.
		String list = new File(apps, "FILES.INI").isFile() ? TestKit.read(new File(apps, "FILES.INI")).replaceAll("(?m)^" + app + "=.*\n", "") : "[Applications]\n";
		TestKit.write(new File(apps, "FILES.INI"), list + app + "=1.0.0.1;" + version + ";" + app + " application;Acme\n");
		TestKit.write(new File(apps, app + ".JNLP"), "<jnlp version=\"" + version + "\"><resources><jar href=\"" + app + ".jar\" kind=\"main\"/></resources></jnlp>");
		String pkg = app.toLowerCase();
		// Specification-Version carries the published version, and the "<pkg>_MainMainDesc"
		// attribute holds "<app> main", the label the tests later expect in appList.
		TestKit.appJar(apps, app + ".jar", pkg + ".Main", "package " + pkg + "; public class Main { public static void main(String[] a) throws Exception {"
			+ " java.nio.file.Files.writeString(java.nio.file.Path.of(\"" + app + "-ran.txt\"), \"" + version + "\"); } }",
			Map.of("Specification-Version", version, "Main-Class", pkg + ".Main", pkg + "_MainMainDesc", app + " main"));
	}

	void open(String... args) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			manager = new SunClientInterface(args);
			manager.setVisible(true);
		});
	}

	static List<String> items(SunListView view) throws Exception
	{
		List<String> texts = new java.util.ArrayList<>();
		for (Object i : itemSet(view)) texts.add(((SunListItem) i).getText());
		return texts;
	}

	/**
	 * Reads the private items TreeSet by reflection and copies it while holding the view's
	 * monitor, so callers iterate a snapshot in the set's order rather than the live set.
	 */
	private static TreeSet itemSet(SunListView view) throws Exception
	{
		Field f = SunListView.class.getDeclaredField("items");
		f.setAccessible(true);
		synchronized (view)
		{
			return new TreeSet((TreeSet) f.get(view));
		}
	}

	static SunListItem item(SunListView view, String text) throws Exception
	{
		for (Object i : itemSet(view))
			if (((SunListItem) i).getText().equals(text)) return (SunListItem) i;
		// The failure message lists every text present, which shows what the list held when the
		// lookup missed.
		throw new AssertionError(text + " not in " + items(view));
	}

	/**
	 * A double click on the item.
	 */
	static void activate(SunListView view, String text) throws Exception
	{
		SunListItem item = item(view, text);
		// Modifiers 1 is what makes this a double click; renamingAndDeletingAnApplication passes 0
		// to only select the item.
		SwingUtilities.invokeAndWait(() -> view.actionPerformed(new ActionEvent(item, 0, "ITEM", 1)));
	}

	/**
	 * Edits the item's label as typing a new one and pressing Return does.
	 */
	static void rename(SunListItem item, String label) throws Exception
	{
		// The steps must run in this order: focus gain opens the edit, the text is replaced, and
		// focus loss commits the new label.
		SwingUtilities.invokeAndWait(() -> {
			item.focusGained(null);
			item.text.setText(label);
			item.focusLost(null);
		});
	}

	/**
	 * Once a window of the type shows, runs the action on it in the event thread.
	 */
	static <T extends java.awt.Window> void whenShown(Class<T> type, java.util.function.Consumer<T> action)
	{
		whenShown(type, w -> true, action);
	}

	/**
	 * Returns at once, so the caller can then make the blocking call that shows the window; the
	 * action runs once for each window that matches at the moment of the scan.
	 */
	static <T extends java.awt.Window> void whenShown(Class<T> type, java.util.function.Predicate<T> which, java.util.function.Consumer<T> action)
	{
		java.util.function.Predicate<java.awt.Window> match = w -> type.isInstance(w) && w.isShowing() && which.test(type.cast(w));
		new Thread(() -> {
			try
			{
				await(type.getSimpleName(), () -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(match));
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (match.test(w))
					{
						// show() posts COMPONENT_SHOWN under the tree lock; the answer must come after it,
						// because JOptionPane clears its value on that event.
						synchronized (w.getTreeLock())
						{
						}
						// invokeLater queues the action behind the COMPONENT_SHOWN event already
						// posted; a modal dialog keeps pumping the event queue, so the action
						// still runs while the call that opened it is blocked.
						SwingUtilities.invokeLater(() -> action.accept(type.cast(w)));
					}
			}
			catch (Exception e)
			{
			}
		}).start();
	}

	/**
	 * Polls 600 times at 100 ms intervals, about 60 seconds; an exception thrown by the condition
	 * ends the wait at once.
	 */
	static void await(String what, Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 600; i++)
		{
			if (condition.call()) return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * A new ParseINI on each call reads what the manager has saved to disk at that moment, not a
	 * cached copy.
	 */
	ParseINI ini() throws Exception
	{
		return new ParseINI(new File(clientDir, "APPLICATIONS.INI").getPath());
	}

	void installFromServer(String app) throws Exception
	{
		// The server URL is activated only while the application is not yet listed; once it is
		// expanded, the application entries are already present.
		if (!items(manager.serverList).contains(app)) activate(manager.serverList, TestKit.url(server) + "/apps");
		await("the server's applications", () -> items(manager.serverList).contains(app));
		activate(manager.serverList, app);
		// Completion is judged by InstalledVersion appearing in the INI, and then by the main's
		// label appearing in appList.
		await(app + " installed", () -> ini().getProperty(app, "InstalledVersion") != null);
		await(app + " shown", () -> items(manager.appList).contains(app + " main"));
	}

	@Test
	public void listsInstallsAndRunsApplications() throws Exception
	{
		open();
		assertEquals(List.of(TestKit.url(server) + "/apps"), items(manager.serverList));
		installFromServer("Demo");
		assertTrue(items(manager.serverList).containsAll(List.of("Demo", "Other")));
		assertTrue(new File(clientDir, "Demo.jar").isFile());
		await("the installed application's mains", () -> items(manager.appList).contains("Demo main"));
		// The launched application runs with clientDir as its working directory, which is where
		// its marker file appears.
		activate(manager.appList, "Demo main");
		await("the application's run", () -> new File(clientDir, "Demo-ran.txt").length() > 0);
		// The marker is deleted so that the second run can be detected when the file reappears.
		new File(clientDir, "Demo-ran.txt").delete();
		// ".." leads back to the list of local applications; activating "Demo" there opens its
		// mains again.
		activate(manager.appList, "..");
		assertTrue(items(manager.appList).contains("Demo"));
		activate(manager.appList, "Demo");
		await("the mains", () -> items(manager.appList).contains("Demo main"));
		activate(manager.appList, "Demo main");
		await("the application's run", () -> new File(clientDir, "Demo-ran.txt").length() > 0);
		assertEquals("1.0", TestKit.read(new File(clientDir, "Demo-ran.txt")));
	}

	@Test
	public void synchronizeUpdatesEveryApplication() throws Exception
	{
		open();
		installFromServer("Demo");
		installFromServer("Other");
		String start = com.genexus.deployment.client.HTTPJar.LocaleMgr.getMessage("client.synchroInit");
		// colaLoadApps is the private queue of applications still waiting to be synchronized; it
		// is read by reflection to tell when Demo has left it.
		Field queue = SunClientInterface.class.getDeclaredField("colaLoadApps");
		queue.setAccessible(true);

		// a second Synchronize cancels the one running: what is still queued is dropped
		publish("Demo", "1.1");
		// The first call starts synchronizing and turns the menu item into its cancel label.
		SwingUtilities.invokeAndWait(() -> manager.synchronizeMenuItem_actionPerformed(null));
		assertEquals(com.genexus.deployment.client.HTTPJar.LocaleMgr.getMessage("client.synchroCancel"), manager.synchronizeMenuItem.getText());
		// Once Demo is no longer queued, its update is running, so the cancel that follows cannot
		// drop it.
		await("Demo's update under way", () -> !((SunQueue) queue.get(manager)).contains("Demo"));
		SwingUtilities.invokeAndWait(() -> manager.synchronizeMenuItem_actionPerformed(null));
		assertEquals(start, manager.synchronizeMenuItem.getText());
		// The update that was already running completes to 1.1 even though synchronizing was
		// cancelled.
		await("the update already running", () -> "1.1".equals(ini().getProperty("Demo", "InstalledVersion")));

		publish("Demo", "1.3");
		publish("Other", "2.1");
		// A new Synchronize with nothing cancelled brings both applications to their newly
		// published versions.
		SwingUtilities.invokeAndWait(() -> manager.synchronizeMenuItem_actionPerformed(null));
		await("both updated", () -> "1.3".equals(ini().getProperty("Demo", "InstalledVersion")) && "2.1".equals(ini().getProperty("Other", "InstalledVersion")));

		// /S:application updates one application as the manager starts
		SwingUtilities.invokeAndWait(() -> manager.dispose());
		publish("Demo", "1.4");
		// main creates its own window, so the loop below stores it in manager for stop() to
		// dispose.
		SwingUtilities.invokeAndWait(() -> SunClientInterface.main(new String[] {"/S:Demo"}));
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof SunClientInterface && w.isShowing()) manager = (SunClientInterface) w;
		await("Demo updated", () -> "1.4".equals(ini().getProperty("Demo", "InstalledVersion")));
	}

	@Test
	public void theIconListKeepsItsGridAndKeysNeedASelection() throws Exception
	{
		SunListView view = new SunListView(new javax.swing.ImageIcon[] { new javax.swing.ImageIcon() });
		// With the view empty and nothing selected, EXECUTE and LEFT must return without throwing.
		view.actionPerformed(new ActionEvent(view, 0, "EXECUTE"));
		view.actionPerformed(new ActionEvent(view, 0, "LEFT"));
		// Five items fill row 0 at the default width; adding A in sorted order pushes B to column
		// 1 and F to column 0 of row 1.
		for (String text : List.of("B", "C", "D", "E", "F")) view.addItem(text, 0, false);
		// A takes B's slot, B is shown at the next one, and F wraps to the second row
		view.addItem("A", 0, false);
		SunListItem b = item(view, "B"), f = item(view, "F");
		assertEquals(List.of(1, 0), List.of(b.getX(), b.getY()));
		assertEquals(103, ((AbsoluteLayout) b.icon.getParent().getLayout()).getComponentConstraint(b.icon).x);
		assertEquals(List.of(0, 1), List.of(f.getX(), f.getY()));
		// relaid in three columns, the next item goes to the first free slot
		view.setSize(320, 223);
		view.ancestorResized(new java.awt.event.HierarchyEvent(view, java.awt.event.HierarchyEvent.ANCESTOR_RESIZED, view, null));
		view.addItemUnsorted("G", 0, false);
		assertEquals(List.of(0, 2), List.of(item(view, "G").getX(), item(view, "G").getY()));
	}

	@Test
	public void theRuntimeLogEndsWhenClosedBeforeTheStreams() throws Exception
	{
		java.io.PipedOutputStream out = new java.io.PipedOutputStream(), err = new java.io.PipedOutputStream();
		java.io.InputStream outIn = new java.io.PipedInputStream(out), errIn = new java.io.PipedInputStream(err);
		// initLogger blocks while it reads the streams, so it runs as a FutureTask on its own
		// thread and its Boolean result is collected at the end.
		java.util.concurrent.FutureTask<Boolean> logger = new java.util.concurrent.FutureTask<>(() -> SunRuntimeLog.initLogger("Demo", outIn, errIn));
		new Thread(logger).start();
		// Output on the stream is what brings up the log window the test waits for.
		out.write("hello\n".getBytes());
		out.flush();
		await("the log window", () -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w instanceof SunRuntimeLog && w.isShowing()));
		// The window is closed while both pipes are still open; closing the pipes afterwards lets
		// initLogger finish, and it must return false.
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof SunRuntimeLog && w.isShowing())
				SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		out.close();
		err.close();
		assertFalse(logger.get(10, java.util.concurrent.TimeUnit.SECONDS));
	}

	@Test
	public void renamingAndDeletingAnApplication() throws Exception
	{
		open();
		installFromServer("Demo");
		installFromServer("Other");
		activate(manager.appList, "..");
		await("the local list", () -> items(manager.appList).containsAll(List.of("Demo", "Other")));

		// Renaming to the name of an existing application is refused, so the Demo section stays.
		rename(item(manager.appList, "Demo"), "Other");
		assertTrue(ini().sectionExists("Demo"));
		rename(item(manager.appList, "Demo"), "Mine");
		assertTrue(ini().sectionExists("Mine"));
		assertFalse(ini().sectionExists("Demo"));

		SunListItem mine = item(manager.appList, "Mine");
		// Modifiers 0 selects Mine without activating it, which gives DELETE its target.
		SwingUtilities.invokeAndWait(() -> manager.appList.actionPerformed(new ActionEvent(mine, 0, "ITEM", 0)));
		// The answering thread starts before DELETE because the confirmation dialog blocks the
		// invokeAndWait; interrupting it afterwards ends it if no dialog needed an answer.
		Thread answer = Dialogs.answer("GeneXus Web Start", "Return");
		SwingUtilities.invokeAndWait(() -> manager.appList.actionPerformed(new ActionEvent(manager.appList, 0, "DELETE")));
		answer.interrupt();
		assertNull(ini().getSection("Mine"));
		// The jar keeps the name it was installed under, so Demo.jar is what must be gone after
		// deleting Mine.
		assertFalse(new File(clientDir, "Demo.jar").exists());
		assertFalse(new File(home, "GXWS/Mine").exists());
		assertTrue(ini().sectionExists("Other"));
	}

	@Test
	public void settingsAreStoredAndChangeTheLanguage() throws Exception
	{
		open();
		// The watcher is registered before the menu call because the Settings dialog is modal and
		// blocks invokeAndWait until Accept closes it.
		whenShown(SunSettings.class, d -> {
			d.comboLanguages.setSelectedIndex(1);
			d.chkRuntimeLog.setSelected(true);
			d.chkCreateShortcuts.setSelected(false);
			d.btnAccept.doClick();
		});
		SwingUtilities.invokeAndWait(() -> manager.menuSettings_actionPerformed(null));
		// Index 1 of the language combo is stored as "spa" and relabels the first tab in Spanish
		// at once.
		assertEquals("spa", ini().getGeneralProperty("Language"));
		assertEquals("true", ini().getGeneralProperty("RuntimeLog"));
		assertEquals("false", ini().getGeneralProperty("CreateShortcuts"));
		assertEquals("Aplicaciones locales", manager.tabControl.getTitleAt(0));

		// A one-element array carries the message out of the event-thread lambda.
		String[] about = new String[1];
		whenShown(javax.swing.JDialog.class, d -> {
			javax.swing.JOptionPane pane = (javax.swing.JOptionPane) d.getContentPane().getComponent(0);
			about[0] = String.valueOf(pane.getMessage());
			d.dispose();
		});
		SwingUtilities.invokeAndWait(() -> manager.menuAbout_actionPerformed(null));
		assertTrue(about[0].contains(Version.getVersion()), about[0]);
	}

	@Test
	public void serversAreAddedModifiedAndDeleted() throws Exception
	{
		open();
		whenShown(SunServersConfig.class, d -> {
			// The prompt watcher is registered inside the config dialog's action, before btnAdd
			// opens the modal prompt.
			whenShown(SunUserPassPrompt.class, p -> {
				p.serverName.setText("http://other.host/apps");
				p.editUser.setText("john");
				p.editPassword.setText("secret");
				p.editRealm.setText("apps");
				p.btnConfirm.doClick();
			});
			d.btnAdd.doClick();
			// Row 0 is the local server from the INI, so deleting it leaves only the added server.
			d.serverList.setRowSelectionInterval(0, 0);
			d.btnDelete.doClick();
			d.btnBye.doClick();
		});
		SwingUtilities.invokeAndWait(() -> manager.menuServers_actionPerformed(null));
		assertEquals("http://other.host/apps", ini().getGeneralProperty("Server_List"));
		// The credentials are stored scrambled as realm;user;password;scheme, and the scheme left
		// empty is written as "".
		assertEquals("apps;john;secret;\"\"", Utilities.descramble(ini().getGeneralProperty("Pass_Data_other.host/apps")));
		assertEquals(List.of("http://other.host/apps"), items(manager.serverList));
	}

	@Test
	public void argumentsSetPropertiesAndHelpIsPrinted() throws Exception
	{
		// "Demo:Custom=1" sets a property in the Demo section and "/g:Language=es" sets a general
		// property, both before the window shows.
		open("Demo:Custom=1", "/g:Language=es");
		assertEquals("1", ini().getProperty("Demo", "Custom"));
		assertEquals("es", ini().getGeneralProperty("Language"));
		TestKit.Result r = TestKit.java(clientDir, home, null, List.of("-jar", "GXWS.jar"), "-h");
		assertTrue(r.out.contains("1st argument may be /S:Application"), r.toString());
	}

	@Test
	public void sunUninstallRemovesAnApplicationAndThenTheClient() throws Exception
	{
		open();
		installFromServer("Demo");
		SwingUtilities.invokeAndWait(() -> manager.dispose());
		manager = null;
		List<String> cp = List.of("-cp", "GXWS.jar");
		Thread answer = Dialogs.answer("GeneXus Web Start", "Return");
		// Removing the client while Demo is still installed exits with 1.
		TestKit.Result r = TestKit.java(clientDir, home, null, cp, "com.genexus.deployment.client.SunUninstall", "/GXWS");
		assertEquals(1, r.exit, r.toString());
		r = TestKit.java(clientDir, home, null, cp, "com.genexus.deployment.client.SunUninstall", "Demo");
		assertEquals(0, r.exit, r.toString());
		assertFalse(ini().sectionExists("Demo"));
		assertFalse(new File(clientDir, "Demo.jar").exists());
		// With no application left, the client removal succeeds and deletes both the jar and
		// APPLICATIONS.INI.
		r = TestKit.java(clientDir, home, null, cp, "com.genexus.deployment.client.SunUninstall", "/GXWS");
		answer.interrupt();
		assertEquals(0, r.exit, r.toString());
		assertFalse(new File(clientDir, "GXWS.jar").exists());
		assertFalse(new File(clientDir, "APPLICATIONS.INI").exists());
	}
}
