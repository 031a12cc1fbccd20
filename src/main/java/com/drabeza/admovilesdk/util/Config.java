package com.drabeza.admovilesdk.util;

import android.content.Context;

import com.drabeza.admovilesdkandroid.R;

import java.util.Properties;

/**
 * Classe destinada a armazenar as informações do pacote de configuração do
 * AdDrabeza.
 */
public class Config {

    /**
     * Versão do SDK.
     */
    public static String VERSION;
    /**
     * Modo de retorno configurado.
     */
    public static String RETURN_MODE;
    /**
     * URL de serviço do Hermes.
     */
    public static String HERMES_URL;
    /**
     * Tag SDK do Hermes.
     */
    public static String SDK_TAG;
    /**
     * ID do seu aplicativo no Hermes.
     */
    public static String HERMES_APPLICATION_ID;
    /**
     * ID do sender do seu aplicativo.
     */
    public static String SENDER_ID;

    /**
     * Inicia e carrega as configurações do SDK nas propriedades acima de
     * acordo com o pacote de configuração.
     *
     * @param context      contexto
     * @param properties   propriedades de configuração
     */
    public static void init(Context context, Properties properties) {

        // All fields stay null until init runs, so it must be called before any of them is read.
        VERSION = context.getString(R.string.VERSION);
        RETURN_MODE = context.getString(R.string.RETURN_MODE);
        HERMES_URL = context.getString(R.string.HERMES_URL);
        SDK_TAG = context.getString(R.string.SDK_TAG);
        SHARED_PREFERENCES_ADMOVILE = context.getString(R.string.SHARED_PREFERENCES_ADMOVILE);

        // Without properties the icon keeps its current value, ic_launcher unless an earlier call
        // changed it.
        if (properties != null) {
            // NOTIFICATION_ICON must be a decimal resource id; any other text throws
            // NumberFormatException.
            NOTIFICATION_ICON = properties.getProperty("NOTIFICATION_ICON") == null ? R.drawable.ic_launcher : Integer.parseInt(properties.getProperty("NOTIFICATION_ICON"));
        }
    }

    /**
     * Carrega as configurações do SDK sem propriedades adicionais.
     *
     * @param context contexto
     */
    public static void init(Context context) {

        init(context, null);
    }

    /**
     * Nome das shared preferences do AdDrabeza.
     */
    public static String SHARED_PREFERENCES_ADMOVILE;
    /**
     * Fallback icon used when no configuration supplies NOTIFICATION_ICON.
     */
    public static int NOTIFICATION_ICON = R.drawable.ic_launcher; // ic_launcher
}
