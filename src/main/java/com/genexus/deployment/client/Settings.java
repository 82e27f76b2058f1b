/*
 * A modal settings form that loads the general GXWS preferences from a ParseINI into a language
 * combo and six check boxes, relabels its controls in the chosen language, and writes the values
 * back when Accept is pressed. The constructor builds the layout in initForm. Then init loads the
 * stored values, sets the captions from the selected combo index, and checks whether any
 * per-application section overrides the shortcut and uninstall preferences. Accept saves first and
 * then repeats that override check against the new values; Cancel closes without writing anything.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.LocaleMgr;
import com.genexus.deployment.client.HTTPJar.ParseINI;
import com.ms.wfc.core.Container;
import com.ms.wfc.core.Event;
import com.ms.wfc.core.EventHandler;
import com.ms.wfc.ui.Button;
import com.ms.wfc.ui.CheckBox;
import com.ms.wfc.ui.ComboBox;
import com.ms.wfc.ui.Control;
import com.ms.wfc.ui.Font;
import com.ms.wfc.ui.Form;
import com.ms.wfc.ui.Label;
import com.ms.wfc.ui.MessageBox;
import com.ms.wfc.ui.Point;

import java.util.Enumeration;

/**
 * Settings popup, implemented in WFC
 */
public class Settings extends Form
{
	 /**
	  * Component container that dispose releases together with the form.
	  */
	 Container components = new Container();

	 /**
	  * Combo indexes for each language. They match the item order set in initForm (English,
	  * Español, Português, Japanese), and resetData, setData and setLanguage all rely on that
	  * order.
	  */
	 private static final int LANG_ENG = 0;
	 private static final int LANG_SPA = 1;
	 private static final int LANG_POR = 2;
	 private static final int LANG_JAP = 3;

	/**
	 * INI settings store shared with the caller; within this class only setData and the override
	 * cleanup write to it.
	 */
	private final ParseINI appsIni;
	Label lblSettings = new Label();
	ComboBox comboLanguages = new ComboBox();
	Label lblLanguage = new Label();
	CheckBox chkRuntimeLog = new CheckBox();
	CheckBox chkStatusBarLog = new CheckBox();
	CheckBox chkHTTPLog = new CheckBox();
	CheckBox chkCreateShortcuts = new CheckBox();
	CheckBox chkCreateUninstalls = new CheckBox();
	Button btnAccept = new Button();
	Button btnCancel = new Button();
	CheckBox chkAllowExecOnError = new CheckBox();

  /** Clean up any resources being used. */
  public void dispose()
  {
    // The form is disposed before its component container; both Accept and Cancel call this before
    // close.
    super.dispose();
    components.dispose();
  }

	public Settings(ParseINI appsIni)
	{
		this.appsIni = appsIni;

		// Controls must exist and the combo must hold its items before init selects an index and
		// sets captions.
		initForm();

		init();
	}

	private void init()
	{
		// resetData runs first because setLanguage picks its caption set from the combo index that
		// resetData selects.
		resetData();
		setLanguage();
		warnIfPreferencesOverriden();
	}

	private void btnCancel_click(Object sender, com.ms.wfc.core.Event e)
	{
		// Closes without calling setData, so none of the edits reach appsIni.
		dispose();
		close();
	}

	private void resetData()
	{
		// A missing Language key defaults to English; codes are compared ignoring case, so "SPA"
		// also selects Spanish.
		String language = appsIni.getGeneralProperty("Language", "eng");

		// If the GXWS or the system language is Japanese, show the
		// Japanese item in its own script.
		//
		if ((language.equalsIgnoreCase("jap")) ||
			 (System.getProperty("user.language", "eng").equalsIgnoreCase("ja")))
		{
			// Index 3 is the last of the four items, so removing it and appending the
			// native-script label keeps Japanese at LANG_JAP.
			comboLanguages.removeItem(3);
			comboLanguages.addItem("\u65e5\u672c\u8a9e");
		}

		// Any unrecognised code falls to English, e.g. "fra" selects index 0.
		if (language.equalsIgnoreCase("spa"))
			comboLanguages.setSelectedIndex(LANG_SPA);
		else if (language.equalsIgnoreCase("por"))
			comboLanguages.setSelectedIndex(LANG_POR);
		else if (language.equalsIgnoreCase("jap"))
			comboLanguages.setSelectedIndex(LANG_JAP);
		else
			comboLanguages.setSelectedIndex(LANG_ENG);

		// Each check box defaults to checked when its key is absent from the general section.
		chkRuntimeLog.setChecked(appsIni.getBooleanGeneralProperty("RuntimeLog", true));
		chkStatusBarLog.setChecked(appsIni.getBooleanGeneralProperty("StatusBarLog", true));
		chkHTTPLog.setChecked(appsIni.getBooleanGeneralProperty("HTTPLog", true));
		chkCreateShortcuts.setChecked(appsIni.getBooleanGeneralProperty("CreateShortcuts", true));
		chkCreateUninstalls.setChecked(appsIni.getBooleanGeneralProperty("CreateUninstall", true));
		chkAllowExecOnError.setChecked(appsIni.getBooleanGeneralProperty("AllowExecLocalVersion", true));
	}

	private void setData()
	{
		// Maps the index back to the three-letter code that resetData reads; any index other than
		// 1, 2 or 3 stores "eng".
		switch (comboLanguages.getSelectedIndex())
		{
			case LANG_SPA : appsIni.setGeneralProperty("Language", "spa");break;
			case LANG_POR : appsIni.setGeneralProperty("Language", "por");break;
			case LANG_JAP : appsIni.setGeneralProperty("Language", "jap");break;
			default:appsIni.setGeneralProperty("Language", "eng");break;
		}
		// These keys are the same ones resetData and warnIfPreferencesOverriden read, so renaming
		// one must be done in every place.
		appsIni.setBooleanGeneralProperty("RuntimeLog", chkRuntimeLog.getChecked());
		appsIni.setBooleanGeneralProperty("StatusBarLog", chkStatusBarLog.getChecked());
		appsIni.setBooleanGeneralProperty("HTTPLog", chkHTTPLog.getChecked());
		appsIni.setBooleanGeneralProperty("CreateShortcuts", chkCreateShortcuts.getChecked());
		appsIni.setBooleanGeneralProperty("CreateUninstall", chkCreateUninstalls.getChecked());
		appsIni.setBooleanGeneralProperty("AllowExecLocalVersion", chkAllowExecOnError.getChecked());
	}

	private void setLanguage()
	{
		// Spanish and Portuguese fall through to the same set of captions.
		switch (comboLanguages.getSelectedIndex())
		{
			case LANG_SPA :
			case LANG_POR :
				lblSettings.setText("GXWS Settings");
				lblLanguage.setText("Lenguaje");
				chkRuntimeLog.setText("Log de Runtime");
				chkStatusBarLog.setText("Log de StatusBar");
				chkHTTPLog.setText("Log de HTTP");
				chkCreateShortcuts.setText("Crear Shortcuts");
				chkCreateUninstalls.setText("Crear Uninstalls");
				chkAllowExecOnError.setText("Puede ejecutar versi\u00f3n local si hay errores");
				btnAccept.setText("Aceptar");
				btnCancel.setText("Cancelar");
				break;
			case LANG_JAP :
				lblSettings.setText("GXWS \u8a2d\u5b9a");
				lblLanguage.setText("\u8a00\u8a9e");
				chkRuntimeLog.setText("\u30e9\u30f3\u30bf\u30a4\u30e0\u30ed\u30b0");
				chkStatusBarLog.setText("\u30b9\u30c6\u30fc\u30bf\u30b9\u30d0\u30fc\u30ed\u30b0");
				chkHTTPLog.setText("HTTP\u30ed\u30b0");
				chkCreateShortcuts.setText("\u30b7\u30e7\u30fc\u30c8\u30ab\u30c3\u30c8\u4f5c\u6210");
				chkCreateUninstalls.setText("\u30a2\u30f3\u30a4\u30f3\u30b9\u30c8\u30fc\u30e9\u4f5c\u6210");
				chkAllowExecOnError.setText("\u30a8\u30e9\u30fc\u306e\u5834\u5408\u306f\u30ed\u30fc\u30ab\u30eb\u30d0\u30fc\u30b8\u30e7\u30f3\u3092\u8d77\u52d5");
				btnAccept.setText("\u767b\u9332");
				btnCancel.setText("\u7d42\u4e86");
				break;
			// Any other index, including English, gets the English captions.
			default:
				lblSettings.setText("GXWS Settings");
				lblLanguage.setText("Language");
				chkRuntimeLog.setText("Runtime Log");
				chkStatusBarLog.setText("StatusBar Log");
				chkHTTPLog.setText("HTTP Log");
				chkCreateShortcuts.setText("Create Shortcuts");
				chkCreateUninstalls.setText("Create Uninstalls");
				chkAllowExecOnError.setText("Can execute local version on error");
				btnAccept.setText("Accept");
				btnCancel.setText("Cancel");
		}
	}

	private void warnIfPreferencesOverriden()
	{
		// The general values serve both as the baseline and as the default for each section, so a
		// section lacking the key never counts as an override.
		boolean boCreateShortcuts = appsIni.getBooleanGeneralProperty("CreateShortcuts", true);
		boolean boCreateUninstall = appsIni.getBooleanGeneralProperty("CreateUninstall", true);
		boolean boOverride = false;

		// Stops at the first section whose value differs, so the user is asked at most once per
		// call.
		for (Enumeration e = appsIni.sectionNames() ; e.hasMoreElements() ;)
		{
			// If the application installation preferences differents from
			// the general ones, ask whether preferences have to be overriden.
			//
			String appName = (String)e.nextElement();
			if ((appsIni.getBooleanProperty(appName, "CreateShortcuts", boCreateShortcuts) != boCreateShortcuts) ||
				 (appsIni.getBooleanProperty(appName, "CreateUninstall", boCreateUninstall) != boCreateUninstall))
			{
				// The override flag is set only when the message box returns 6; any other result
				// leaves all section values in place.
				if (MessageBox.show(LocaleMgr.getMessage("client.settingsOverriden"),"Warning", 36) == 6)
					boOverride = true;
				break;
			}
		}

		if (boOverride)
		{
			// Let the options set the preferences for all the applications.
			for (Enumeration e = appsIni.sectionNames() ; e.hasMoreElements() ;)
			{
				// Removing the per-section keys means lookups like the ones above, which default
				// to the general value, now get the general setting.
				String appName = (String)e.nextElement();
				appsIni.removeProperty(appName, "CreateShortcuts");
				appsIni.removeProperty(appName, "CreateUninstall");
			}
		}
	}

	private void comboLanguages_selectedIndexChanged(Object sender, com.ms.wfc.core.Event e)
	{
		// Relabels every control as soon as the user picks another language, before anything is
		// saved.
		setLanguage();
	}

	private void btnAccept_click(Object sender, com.ms.wfc.core.Event e)
	{
		// setData must run before the override check so the comparison uses the values just
		// accepted; e.g. unchecking Create Shortcuts then finds sections still set to true and
		// offers to clear them.
		setData();
		warnIfPreferencesOverriden();
		dispose();
		close();
	}

	private void initForm()
	{
		// The control captions set below are replaced by setLanguage during init.
		this.lblSettings.setDock(1);
		this.lblSettings.setFont(new Font("MS Shell Dlg", 20F, 2, 700, false, false, false, 1, 0));
		this.lblSettings.setSize(new Point(236, 32));
		this.lblSettings.setTabIndex(0);
		this.lblSettings.setTabStop(false);
		this.lblSettings.setText("GXWS Settings");
		this.lblSettings.setTextAlign(2);
		this.comboLanguages.setAnchor(4);
		this.comboLanguages.setLocation(new Point(80, 48));
		this.comboLanguages.setSize(new Point(121, 21));
		this.comboLanguages.setTabIndex(1);
		this.comboLanguages.setText("");
		this.comboLanguages.setStyle(2);
		// Item order defines the LANG_* indexes, so reordering here changes which code setData
		// stores.
		this.comboLanguages.setItems(new Object[] {
			"English",
			"Espa\u00f1ol",
			"Portugu\u00eas",
			"Japanese"
		});
		// EventHandler binds the handler by method name, so renaming the private handler methods
		// breaks this wiring.
		this.comboLanguages.addOnSelectedIndexChanged(new EventHandler(this, "comboLanguages_selectedIndexChanged"));
		this.lblLanguage.setFont(new Font("MS Shell Dlg", 12F, 2, 600, false, false, false, 1, 0));
		this.lblLanguage.setLocation(new Point(8, 48));
		this.lblLanguage.setSize(new Point(64, 23));
		this.lblLanguage.setTabIndex(10);
		this.lblLanguage.setTabStop(false);
		this.lblLanguage.setText("Language:");
		this.lblLanguage.setTextAlign(1);
		this.chkRuntimeLog.setLocation(new Point(8, 80));
		this.chkRuntimeLog.setSize(new Point(216, 23));
		this.chkRuntimeLog.setTabIndex(2);
		this.chkRuntimeLog.setText("Runtime Log");
		this.chkStatusBarLog.setLocation(new Point(8, 104));
		this.chkStatusBarLog.setSize(new Point(216, 23));
		this.chkStatusBarLog.setTabIndex(3);
		this.chkStatusBarLog.setText("StatusBar Log");
		this.chkHTTPLog.setLocation(new Point(8, 128));
		this.chkHTTPLog.setSize(new Point(216, 23));
		this.chkHTTPLog.setTabIndex(5);
		this.chkHTTPLog.setText("HTTP Log");
		this.chkCreateShortcuts.setLocation(new Point(8, 184));
		this.chkCreateShortcuts.setSize(new Point(216, 23));
		this.chkCreateShortcuts.setTabIndex(6);
		this.chkCreateShortcuts.setText("Create Shortcuts");
		this.chkCreateUninstalls.setLocation(new Point(8, 208));
		this.chkCreateUninstalls.setSize(new Point(216, 23));
		this.chkCreateUninstalls.setTabIndex(7);
		this.chkCreateUninstalls.setText("Create Uninstalls");
		this.btnAccept.setLocation(new Point(136, 240));
		this.btnAccept.setSize(new Point(75, 23));
		this.btnAccept.setTabIndex(9);
		this.btnAccept.setText("Accept");
		this.btnAccept.addOnClick(new EventHandler(this, "btnAccept_click"));
		this.btnCancel.setLocation(new Point(24, 240));
		this.btnCancel.setSize(new Point(75, 24));
		this.btnCancel.setTabIndex(8);
		this.btnCancel.setText("Cancel");
		this.btnCancel.addOnClick(new EventHandler(this, "btnCancel_click"));
		this.setText("Settings");
		this.setAcceptButton(btnAccept);
		this.setAutoScaleBaseSize(new Point(5, 13));
		this.setBorderStyle(6);
		this.setCancelButton(btnCancel);
		this.setClientSize(new Point(236, 271));
		// Placed between the HTTP log and shortcut boxes (y 128 and 184) with tab index 4, so
		// tabbing follows the visual order.
		this.chkAllowExecOnError.setLocation(new Point(8, 152));
		this.chkAllowExecOnError.setSize(new Point(224, 23));
		this.chkAllowExecOnError.setTabIndex(4);
		this.chkAllowExecOnError.setText("Execute local version on error");
		this.setNewControls(new Control[] {
			chkAllowExecOnError,
			btnCancel,
			btnAccept,
			chkCreateUninstalls,
			chkCreateShortcuts,
			chkHTTPLog,
			chkStatusBarLog,
			chkRuntimeLog,
			lblLanguage,
			comboLanguages,
			lblSettings
		});
	}
}
