package com.drabeza.wp.ui.settings;

/**
 * Activity de configurações usada em tablets. Reaproveita todo o comportamento de
 * {@link com.drabeza.wp.ui.settings.SettingsActivity}.
 */
public class SettingsActivityForTablet extends SettingsActivity {


}
