/*
 * Shows a modal settings dialog that edits the general section of a ParseINI object: interface
 * language, three logging switches, shortcut and uninstall creation, and running a local version
 * on error. Construction lays out the widgets, copies the stored values into them and relabels
 * them for the stored language. If any section overrides the shortcut or uninstall values, it
 * offers to delete those overrides. Changing the language combo relabels the dialog at once.
 * Accept writes the combo and all six checkboxes back to general properties and repeats the
 * override check, while Cancel closes without writing.
 */
package com.genexus.deployment.client;

import com.genexus.deployment.client.HTTPJar.LocaleMgr;
import com.genexus.deployment.client.HTTPJar.ParseINI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SunSettings extends JDialog {

    /**
     * Combo indexes for each language; resetData, setData and setLanguage all map between these
     * positions and the stored codes, so the order must match LANGUAGES.
     */
    private static final int LANG_ENG = 0;
    private static final int LANG_SPA = 1;
    private static final int LANG_POR = 2;
    private static final int LANG_JAP = 3;

    /**
     * Initial combo entries, in the index order of the LANG_ constants above.
     */
    private static final String LANGUAGES[] = new String[] { "English","Español","Portugês","Japanese"};

    /**
     * Settings store read in resetData and written in setData; the override check may also delete
     * per-section keys from it.
     */
    private final ParseINI appsIni;

    JComboBox comboLanguages = new JComboBox( LANGUAGES );
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel panelButtons = new JPanel();
    FlowLayout flowLayout1 = new FlowLayout();
    JButton btnCancel = new JButton();
    JButton btnAccept = new JButton();
    Component spacing =  Box.createHorizontalStrut(30);
    JPanel panelSettings = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel lblLanguage = new JLabel();
    JCheckBox chkRuntimeLog = new JCheckBox();
    JCheckBox chkStatusBarLog = new JCheckBox();
    JCheckBox chkHTTPLog = new JCheckBox();
    Component spacing1 = Box.createVerticalStrut(16);
    JCheckBox chkCreateShortcuts = new JCheckBox();
    JCheckBox chkCreateUninstalls = new JCheckBox();
    JPanel jPanel1 = new JPanel();
    JLabel lblSettings = new JLabel();
    Component spacing3 = Box.createHorizontalStrut(32);
    BorderLayout borderLayout2 = new BorderLayout();
    Component spacing2 = Box.createHorizontalStrut(32);
    JCheckBox chkAllowExecOnError = new JCheckBox();

    /**
     * The order matters: widgets must exist and carry their listeners before init loads values
     * into them. Any exception is printed and swallowed, so the dialog can still be shown half
     * built.
     */
    public SunSettings(ParseINI appsIni) {
        this.appsIni = appsIni;
        try {
            jbInit();
            init();
            pack();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void init() {
        // Selecting the stored language here already fires the combo listener, but only if the
        // selection changes; the explicit setLanguage call below also covers English, where index
        // 0 stays selected and no event fires.
        resetData();
        setLanguage();
        setModal(true);

        // Runs before the dialog is shown, so a Yes here deletes section overrides even if the
        // user later presses Cancel.
        warnIfPreferencesOverriden();
    }

    /**
     * Asks at most once, on the first section that differs, and on Yes removes both keys from
     * every section so all of them fall back to the general values.
     */
    private void warnIfPreferencesOverriden() {
        int option = JOptionPane.NO_OPTION;
        boolean createShortcuts = appsIni.getBooleanGeneralProperty("CreateShortcuts",true);
        boolean createUninstalls = appsIni.getBooleanGeneralProperty("CreateUninstall",true);

        for (Enumeration en = appsIni.sectionNames(); en.hasMoreElements();) {
            String section = (String) en.nextElement();

            // The general value is passed as the default, so a section without its own key counts
            // as equal; only an explicit differing value triggers the prompt.
            boolean sectionCreateShortcuts = appsIni.getBooleanProperty(section,"CreateShortcuts",createShortcuts);
            boolean sectionCreateUninstalls = appsIni.getBooleanProperty(section,"CreateUninstall",createUninstalls);

            // Example: general CreateShortcuts=true and one section with CreateShortcuts=false
            // makes the flags differ, so the question is shown and the loop stops.
            if ((createShortcuts != sectionCreateShortcuts) || (createUninstalls != sectionCreateUninstalls)) {
                option = JOptionPane.showConfirmDialog(this,LocaleMgr.getMessage("client.settingsOverriden"),"Warning",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                break;
            }
        }

        // NO_OPTION stays set when nothing differs, and a No or a closed prompt also leaves the
        // sections untouched.
        if (option == JOptionPane.YES_OPTION) {
            for (Enumeration en = appsIni.sectionNames(); en.hasMoreElements();) {
                String section = (String) en.nextElement();
                appsIni.removeProperty(section,"CreateShortcuts");
                appsIni.removeProperty(section,"CreateUninstall");
            }
        }
    }

    /**
     * Copies stored values into the widgets; unknown or missing language codes fall back to
     * English, and every checkbox defaults to checked when its key is absent.
     */
    private void resetData() {
        String language = appsIni.getGeneralProperty("Language", "eng");

        // For Japanese settings or a Japanese user locale, show the Japanese entry in its native script
        if (language.equalsIgnoreCase("jap") || System.getProperty("user.language","eng").equalsIgnoreCase("ja")) {
            // Removing the last entry and appending a new one keeps the Japanese item at index
            // LANG_JAP, so the index mapping still holds.
            comboLanguages.removeItemAt(LANG_JAP);
            comboLanguages.addItem("日本語");
        }

        // Comparison ignores case, so "SPA" and "spa" both select Spanish.
        if (language.equalsIgnoreCase("spa"))
            comboLanguages.setSelectedIndex(LANG_SPA);
        else if (language.equalsIgnoreCase("por"))
            comboLanguages.setSelectedIndex(LANG_POR);
        else if (language.equalsIgnoreCase("jap"))
            comboLanguages.setSelectedIndex(LANG_JAP);
        else
            comboLanguages.setSelectedIndex(LANG_ENG);
        chkRuntimeLog.setSelected(appsIni.getBooleanGeneralProperty("RuntimeLog", true));
        chkStatusBarLog.setSelected(appsIni.getBooleanGeneralProperty("StatusBarLog", true));
        chkHTTPLog.setSelected(appsIni.getBooleanGeneralProperty("HTTPLog", true));
        chkCreateShortcuts.setSelected(appsIni.getBooleanGeneralProperty("CreateShortcuts", true));
        chkCreateUninstalls.setSelected(appsIni.getBooleanGeneralProperty("CreateUninstall", true));
        chkAllowExecOnError.setSelected(appsIni.getBooleanGeneralProperty("AllowExecLocalVersion",true));
    }

    /**
     * Inverse of resetData: turns the combo index back into a language code and writes every
     * checkbox state as a general property.
     */
    private void setData() {
        switch (comboLanguages.getSelectedIndex()) {
            case LANG_JAP:
                appsIni.setGeneralProperty( "Language", "jap");
                break;
            case LANG_SPA:
                appsIni.setGeneralProperty( "Language", "spa");
                break;
            case LANG_POR:
                appsIni.setGeneralProperty( "Language", "por");
                break;
            // Index 0 and any unexpected index, such as -1 with no selection, are saved as "eng".
            default:
                appsIni.setGeneralProperty( "Language", "eng");
        }

        appsIni.setBooleanGeneralProperty("RuntimeLog", chkRuntimeLog.isSelected());
        appsIni.setBooleanGeneralProperty("StatusBarLog", chkStatusBarLog.isSelected());
        appsIni.setBooleanGeneralProperty("HTTPLog", chkHTTPLog.isSelected());
        appsIni.setBooleanGeneralProperty("CreateShortcuts", chkCreateShortcuts.isSelected());
        appsIni.setBooleanGeneralProperty("CreateUninstall", chkCreateUninstalls.isSelected());
        appsIni.setBooleanGeneralProperty("AllowExecLocalVersion", chkAllowExecOnError.isSelected());
    }

    /**
     * Relabels every text-bearing widget for the selected language; Spanish and Portuguese
     * selections share one set of labels.
     */
    private void setLanguage() {
        switch (comboLanguages.getSelectedIndex()) {
            case LANG_SPA:
            case LANG_POR:
                lblSettings.setText("GXWS Settings");
                lblLanguage.setText("Lenguaje");
                chkRuntimeLog.setText("Log de Runtime");
                chkStatusBarLog.setText("Log de StatusBar");
                chkHTTPLog.setText("Log de HTTP");
                chkCreateShortcuts.setText("Crear Shortcuts");
                chkCreateUninstalls.setText("Crear Uninstalls");
                chkAllowExecOnError.setText("Puede ejecutar versión local si hay errores");
                btnAccept.setText("Aceptar");
                btnCancel.setText("Cancelar");
                break;

            case LANG_JAP:
                lblSettings.setText("GXWS 設定");
                lblLanguage.setText("言語");
                chkRuntimeLog.setText("ランタイムログ");
                chkStatusBarLog.setText("ステータスバーログ");
                chkHTTPLog.setText("HTTPログ");
                chkCreateShortcuts.setText("ショートカット作成");
                chkCreateUninstalls.setText("アンインストーラ作成");
                chkAllowExecOnError.setText("エラーの場合はローカルバージョンを起動");
                btnAccept.setText("登録");
                btnCancel.setText("終了");
                break;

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
                break;
        }
        // Label widths change with the language, and the dialog is not resizable, so it is
        // repacked to fit the new texts.
        pack();
    }

    /**
     * Builds the layout: title on top, settings grid in the centre, Cancel and Accept at the
     * bottom. The texts set here are replaced by setLanguage once init runs.
     */
    private void jbInit() throws Exception {
        getContentPane().setLayout(borderLayout1);
        panelButtons.setLayout(flowLayout1);
        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnCancel_actionPerformed(e);
            }
        });
        btnAccept.setText("Accept");
        btnAccept.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnAccept_actionPerformed(e);
            }
        });
        panelSettings.setLayout(gridBagLayout1);
        lblLanguage.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
        lblLanguage.setHorizontalAlignment(SwingConstants.LEFT);
        lblLanguage.setHorizontalTextPosition(SwingConstants.LEFT);
        lblLanguage.setText("Language:");
        chkRuntimeLog.setText("Runtime Log");
        chkStatusBarLog.setText("StatusBar Log");
        chkHTTPLog.setText("HTTP Log");
        chkCreateShortcuts.setText("Create Shortcuts");
        chkCreateUninstalls.setText("Create Uninstalls");
        // Each selection change fires both a deselect and a select event, so setLanguage runs
        // twice; it only sets texts, so repeating it does no harm.
        comboLanguages.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                comboLanguages_itemStateChanged(e);
            }
        });
        setResizable(false);
        setModal(true);
        jPanel1.setLayout(borderLayout2);
        lblSettings.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 20));
        lblSettings.setHorizontalAlignment(SwingConstants.CENTER);
        lblSettings.setHorizontalTextPosition(SwingConstants.CENTER);
        lblSettings.setText("GXWS Settings");
        chkAllowExecOnError.setText("Execute local version on error");
        getContentPane().add(panelButtons, BorderLayout.SOUTH);
        panelButtons.add(btnCancel, null);
        panelButtons.add(spacing, null);
        panelButtons.add(btnAccept, null);
        getContentPane().add(panelSettings, BorderLayout.CENTER);
        // The language label and combo share row 0 in two columns; the checkboxes below span both
        // columns.
        panelSettings.add(lblLanguage, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 8), 0, 0));
        panelSettings.add(chkRuntimeLog, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panelSettings.add(chkStatusBarLog, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panelSettings.add(chkHTTPLog, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panelSettings.add(chkAllowExecOnError, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // The vertical strut in row 5 separates the logging and fallback options from the install
        // options.
        panelSettings.add(spacing1, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panelSettings.add(chkCreateShortcuts, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panelSettings.add(chkCreateUninstalls, new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Internal padding of 42 pixels widens the combo beyond its preferred size.
        panelSettings.add(comboLanguages, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 42, 0));
        getContentPane().add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(spacing3, BorderLayout.WEST);
        jPanel1.add(lblSettings, BorderLayout.CENTER);
        jPanel1.add(spacing2, BorderLayout.EAST);
    }

    /**
     * Called for every item event on the combo, including those caused by resetData.
     */
    void comboLanguages_itemStateChanged(ItemEvent e) {
        setLanguage();
    }

    /**
     * Closes without calling setData, so widget edits never reach appsIni.
     */
    void btnCancel_actionPerformed(ActionEvent e) {
        dispose();
    }

    void btnAccept_actionPerformed(ActionEvent e) {
        setData();

        // Checked again because the general shortcut and uninstall values may just have changed,
        // which can create new differences with the sections.
        warnIfPreferencesOverriden();

        dispose();
    }
}
