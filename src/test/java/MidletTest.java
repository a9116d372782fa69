/*
 * Drives the MIDlet through Phone as a user would: main-menu choices, opening and scrolling a
 * story, keeping the chosen title, settings storage when it exists, is missing or fails, and pause
 * and resume. The tests share one MIDlet and the emulator's record stores, so each one first goes
 * back to the main menu, and anything a test saves is still there for the tests after it.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;

import app.ui.WrappedTextView;

/**
 * The MIDlet's jobs, driven through MicroEmulator as a user would.
 */
public class MidletTest {

	private KisahTeladanMIDlet midlet;

	@Before
	public void backToMainMenu() throws Exception {
		midlet = Phone.midlet();
		// The shared MIDlet keeps whatever screen the last test left, so each test starts from the
		// main menu.
		midlet.showMainMenu();
		Phone.waitForScreen(midlet.mainMenu);
	}

	private void chooseMenuItem(int index) {
		// Selecting the row and then sending SELECT_COMMAND acts like the user pressing select on
		// that row.
		midlet.mainMenu.setSelectedIndex(index, true);
		Phone.command(List.SELECT_COMMAND);
	}

	private void openTitle(int index) throws Exception {
		chooseMenuItem(0);
		Phone.waitForScreen(midlet.storyList);
		midlet.storyList.setSelectedIndex(index, true);
		Phone.command(List.SELECT_COMMAND);
		Phone.waitForScreen(midlet.storyScreen);
		// Waiting for Tutup, not just for the screen, lets the story's text be in place before it
		// is read; the missing-story test shows the screen can already be current while it still
		// reads "Tunggu sebentar..." under Batal.
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.findCommand(midlet.storyScreen, "Tutup") != null;
			}
		});
	}

	/** Each logical line of the view on its own line, read as getTextAt joins it. */
	static String text(WrappedTextView view) {
		StringBuffer text = new StringBuffer();
		// Rows with the same key are the wrapped pieces of one logical line, so a line is written
		// only when the key changes; getTextAt(0) on a focused row returns its whole joined line.
		int key = -2;
		for (int i = 0; i < view.getItemCount(); i++) {
			view.setFocusIndex(i);
			if (view.getSelectedRowKey() != key) {
				key = view.getSelectedRowKey();
				text.append(view.getTextAt(0)).append('\n');
			}
		}
		// The walk leaves focus on the last row, so it is put back on the first.
		view.setFocusIndex(0);
		return text.toString();
	}

	@Test
	public void startShowsMainMenuAndLoadsTitles() {
		assertSame(midlet.mainMenu, Phone.current());
		assertEquals(4, midlet.mainMenu.size());
		assertEquals("Daftar Kisah", midlet.mainMenu.getString(0));
		assertEquals("Keluar", midlet.mainMenu.getString(3));
		// The titles are loaded at start, before the story list is opened.
		assertEquals(3, midlet.titles.size());
		assertEquals("Anak Penjual Kayu yang Jujur", midlet.titles.elementAt(0));
		assertEquals("Petani dan Sumur di Bukit", midlet.titles.elementAt(1));
		assertEquals("Dua Sahabat dan Pohon Mangga", midlet.titles.elementAt(2));
	}

	@Test
	public void mainMenuOpensListHelpAndAbout() throws Exception {
		chooseMenuItem(0);
		Phone.waitForScreen(midlet.storyList);
		assertEquals(3, midlet.storyList.size());
		assertEquals("Petani dan Sumur di Bukit", midlet.storyList.getString(1));

		String[] alerts = {"Bantuan", "Tentang"};
		for (int i = 0; i < alerts.length; i++) {
			// Each alert replaces the main menu, so the menu is shown again before the next
			// choice.
			midlet.showMainMenu();
			Phone.waitForScreen(midlet.mainMenu);
			chooseMenuItem(i + 1);
			Phone.waitFor(new Phone.Condition() {
				public boolean holds() {
					return Phone.current() instanceof Alert;
				}
			});
			assertEquals(alerts[i], Phone.current().getTitle());
		}
	}

	@Test
	public void readingShowsTitleAndFirstPageOnly() throws Exception {
		openTitle(1);
		// Opening a title stores its index in the settings.
		assertEquals(1, midlet.settings.selectedIndex);
		String text = text(midlet.storyScreen);
		assertTrue(text, text.startsWith("Judul:\nPetani dan Sumur di Bukit\nIsi:\nDi sebuah desa"));
		assertTrue(text, text.contains("untuk memilih tempatnya."));
		// Only the first page is shown: it has a phrase from the first page but not the "Pesan
		// moral" part, which comes later.
		assertFalse(text, text.contains("Pesan moral"));

		Phone.press("Tutup");
		Phone.waitForScreen(midlet.storyList);
		Phone.press("Menu");
		Phone.waitForScreen(midlet.mainMenu);
	}

	@Test
	public void keysScrollTheLongStory() throws Exception {
		openTitle(1);
		final WrappedTextView view = midlet.storyScreen;
		assertTrue(view.getItemCount() >= 25);
		assertEquals(0, view.getFocusIndex());

		// DOWN is sent as this view's key code for the game action; KEY_NUM7 jumps to the last row
		// and KEY_NUM1 back to the first.
		Phone.key(view.getKeyCode(Canvas.DOWN));
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return view.getFocusIndex() > 0;
			}
		});
		Phone.key(Canvas.KEY_NUM7);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return view.getFocusIndex() == view.getItemCount() - 1;
			}
		});
		Phone.key(Canvas.KEY_NUM1);
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return view.getFocusIndex() == 0;
			}
		});
	}

	@Test
	public void chosenTitleIsKept() throws Exception {
		openTitle(2);
		// A fresh SettingsStore reads from the record store, so getting 2 proves the choice was
		// saved when the title was opened.
		midlet.settings = new SettingsStore();
		assertEquals(2, midlet.settings.selectedIndex);

		midlet.storyList.setSelectedIndex(0, true);
		midlet.showStoryList();
		// showStoryList selects the saved index again, even though the selection was moved to 0
		// just before.
		assertEquals(2, midlet.storyList.getSelectedIndex());
	}

	@Test
	public void emptyStoreGetsItsRecord() throws Exception {
		// With the store deleted, SettingsStore must create it, holding one record with the
		// default index 0.
		RecordStore.deleteRecordStore("kt.ini");
		SettingsStore settings = new SettingsStore();
		assertEquals(0, settings.selectedIndex);
		RecordStore store = RecordStore.openRecordStore("kt.ini", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();

		settings.selectedIndex = 1;
		settings.save();
		assertEquals(1, new SettingsStore().selectedIndex);
	}

	@Test
	public void unavailableStoreKeepsTheDefaults() throws Exception {
		final MicroEmulator phone = MIDletBridge.getMicroEmulator();
		ClassLoader loader = getClass().getClassLoader();
		// Storage that is full: every record store fails to open.
		final Object full = Proxy.newProxyInstance(loader, new Class[] {RecordStoreManager.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						throw new RecordStoreFullException();
					}
				});
		// Every call on the emulator is passed on to the real one except getRecordStoreManager,
		// which returns a manager whose methods all throw RecordStoreFullException. The test
		// passes if loading and saving throw nothing and the default index stays 0.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(loader,
				new Class[] {MicroEmulator.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						return method.getName().equals("getRecordStoreManager") ? full
								: method.invoke(phone, args);
					}
				}));
		try {
			SettingsStore settings = new SettingsStore();
			assertEquals(0, settings.selectedIndex);
			settings.selectedIndex = 1;
			settings.save();
		} finally {
			// Puts the real emulator back so later tests have working storage.
			MIDletBridge.setMicroEmulator(phone);
		}
	}

	@Test
	public void missingStoryKeepsLoadingTextAndBatalReturns() throws Exception {
		midlet.openStory("Tidak ada", 8, midlet.storyList);
		Phone.waitForScreen(midlet.storyScreen);
		// Gives the loader time to fail; the screen must still show only the waiting text.
		Thread.sleep(300);
		assertEquals("Tunggu sebentar...\n", text(midlet.storyScreen));
		Phone.press("Batal");
		Phone.waitForScreen(midlet.storyList);
	}

	@Test
	public void resumeShowsTheScreenOfThePause() throws Exception {
		midlet.showStoryList();
		Phone.waitForScreen(midlet.storyList);
		MIDletBridge.getMIDletAccess().pauseApp();
		// The phone shows a screen of its own while the MIDlet is paused.
		Phone.display().setCurrent(new Form("Panggilan"));
		Phone.waitFor(new Phone.Condition() {
			public boolean holds() {
				return Phone.current() instanceof Form;
			}
		});
		MIDletBridge.getMIDletAccess().startApp();
		Phone.waitForScreen(midlet.storyList);
	}
}
