/*
 * Connects to and disconnects from saved Wi-Fi networks on a background thread, and tests a
 * scanned network from start to finish. connect() first tries every saved configuration that
 * matches the scan result by BSSID, then by SSID, through connectAndWait. If none matches and a
 * password is given or the network is open, it adds a new configuration, schedules it for removal
 * and tries it. After a connection it checks Internet access, updates the DataSource blacklist and
 * removes failed configurations it added. connectAndWait and disconnectAndWait run one at a time
 * across all instances and block until a network-state broadcast or a timeout.
 */
package com.drabeza.wp.wifiengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class Connector {

	private static final String DEBUG_TAG = "WIFI_ENGINE_V49";

	/**
	 * Static, so the timeout constructor changes it for every Connector; it bounds both the
	 * connect wait and the disconnect wait, in milliseconds.
	 */
	private static int MS_TIMEOUT_TO_CONNECT = 12000;
	
	/**
	 * Pause after a first confirmed connection before checking again, so a link that drops right
	 * after associating is reported as a failure.
	 */
	private static final int MS_TO_RECHECK = 1500;

	/**
	 * Key in the default SharedPreferences holding the SSID of a network connect() has added and
	 * is still testing; it is set back to null when the test ends, so a value still present means
	 * that test never finished.
	 */
	public static final String WIFI_TO_DEL_IF_SERVICE_IS_KILLED = "WIFI_TO_DEL_IF_SERVICE_IS_KILLED";
	
	/**
	 * One permit shared by all instances: connectAndWait and disconnectAndWait both acquire it, so
	 * only one connect or disconnect runs at a time.
	 */
	private static final Semaphore CONNECTING = new Semaphore(1);
	
	/**
	 * True while the permit above is held, so isConnecting can report progress without blocking.
	 */
	private static final AtomicBoolean CONNECTION_RUNNING = new AtomicBoolean(false); 

	private final Context context;
	
	private final WifiManager wifiManager;
	
	private final InternetValidator internetValidator;
	
	private final InternetAuthenticator internetAuthenticator;
	
	/**
	 * Wait token for the current attempt: replaced by a fresh zero-permit semaphore before each
	 * wait, so permits left by an earlier attempt or by interrupt() cannot end the new wait early;
	 * the receiver or interrupt() releases it.
	 */
	private Semaphore semaphoreToConnect = new Semaphore(0);
	
	public Connector(final Context context, final InternetValidator internetValidator, final InternetAuthenticator internetAuthenticator) {
		this.context = context;
		this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		this.internetValidator = internetValidator;
		this.internetAuthenticator = internetAuthenticator;
	}
	
	/**
	 * Sets the timeout to accept a connection. 
	 * 
	 * @param context
	 * @param internetValidator
	 * @param timeout
	 */
	public Connector(final Context context, final InternetValidator internetValidator, final int timeout) {
		this(context, internetValidator);
		// Overwrites the shared static timeout for all instances; no authenticator is set.
		Connector.MS_TIMEOUT_TO_CONNECT = timeout;
	}
	
	public Connector(final Context context, final InternetValidator internetValidator) {
		// An int cannot be null, so this call resolves to the InternetAuthenticator constructor,
		// and open networks are then tested without authentication.
		this(context, internetValidator, null);
	}
	
	public static boolean isConnecting() {
		return Connector.CONNECTION_RUNNING.get();
	}

	/**
	 * This method tries to connect to a saved network and waits for the connection
	 * 
	 * @param networkId
	 * @return
	 */
	public boolean connectAndWait(final int networkId) {
		
		// Only logs; the method still blocks the caller for up to the timeout plus the recheck
		// pause.
		if(Looper.myLooper() == Looper.getMainLooper()){
			Log.e(DEBUG_TAG, "Executing a long operation in main thread!");
		}
		
		try {
			
			// Blocks until no other connect or disconnect is running; an interrupt here goes to
			// the outer catch and returns false.
			Connector.CONNECTING.acquire();
			Connector.CONNECTION_RUNNING.set(true);
			
			try {
				WifiConfiguration wifiConfiguration = null;
				final List<WifiConfiguration> configurations = this.wifiManager.getConfiguredNetworks();
				if(configurations != null){
					// No break, so if several entries carry the id the last one wins; if none
					// does, the method returns false below.
					for(final WifiConfiguration configuration: configurations){
						if(networkId == configuration.networkId){
							wifiConfiguration = configuration;
						}
					}
				}
				
				final WifiInfo connectionInfo = this.wifiManager.getConnectionInfo();

				if(wifiConfiguration == null){
					Log.e(DEBUG_TAG, String.format("wifiConfiguration not found for networkId=%d", networkId));
					
					return false;
				}
				
				// Already connected to this SSID with system-wide connectivity: returns true
				// without calling enableNetwork or waiting.
				if(WifiUtilities.isConnected(this.context) && WifiUtilities.isConnected(connectionInfo) && WifiUtilities.filterSsid(connectionInfo).equals(WifiUtilities.filterSsid(wifiConfiguration))){
					Log.d(DEBUG_TAG, String.format("Trying to connect to %s but it is already connected", wifiConfiguration.SSID));
					return true;
				}
				
				Log.d(DEBUG_TAG, String.format("Trying to connect to %s...", wifiConfiguration.SSID));
				// Connecting and waiting
				
				this.semaphoreToConnect = new Semaphore(0);
				
				final WifiConfiguration wifiConfigurationFinal = wifiConfiguration;
				
				// Releases the wait only when a broadcast reports a connected state on the target
				// SSID; events about other networks are ignored.
				final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
					public void onReceive(final Context con, final Intent intent) {
						if ((intent != null) && (intent.getAction() != null)) {
							if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
								final WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
								final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
								if (WifiUtilities.isConnected(networkInfo) && WifiUtilities.filterSsid(wifiInfo).equals(WifiUtilities.filterSsid(wifiConfigurationFinal))) {
									Log.d(DEBUG_TAG, String.format("Network event, connected to: %s", wifiConfigurationFinal.SSID));
									Connector.this.semaphoreToConnect.release();
								}
							}
						}
					}
				};
				
				final IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				
				try {
					// Registered before enableNetwork so that a connection event sent right after
					// enabling is not missed.
					this.context.registerReceiver(networkStateReceiver, intentFilter);

					// Passing true asks the system to disable the other saved networks, so it
					// tries this one.
					if(this.wifiManager.enableNetwork(networkId, true)){
						// Wait here until it tries to connect
						
						try {
							// The result is ignored: whether the receiver fired, interrupt()
							// released the wait or the time ran out, the live connection info read
							// below decides.
							this.semaphoreToConnect.tryAcquire(MS_TIMEOUT_TO_CONNECT, TimeUnit.MILLISECONDS);
						} catch (final InterruptedException exception) {
							// Ignored, the connection is checked below
						}

						// Just double-checking
						final WifiInfo connectionInfoAfterWait = this.wifiManager.getConnectionInfo();
						// Example: with 12000 ms and no event, the wait ends after 12 s; if the
						// device is then on another SSID or not connected, the method returns
						// false.
						final boolean connectedOnWifi = WifiUtilities.isConnected(connectionInfoAfterWait) && WifiUtilities.filterSsid(connectionInfoAfterWait).equals(WifiUtilities.filterSsid(wifiConfiguration));
						
						if(connectedOnWifi){
							Log.d(DEBUG_TAG, String.format("Connected to %s, just checking again...", wifiConfiguration.SSID));
						}else{
							Log.w(DEBUG_TAG, String.format("Failed to connect to %s. Connection info: %s", wifiConfiguration.SSID, connectionInfoAfterWait));
							return false;
						}
						
						try {
							Thread.sleep(MS_TO_RECHECK);
						} catch (final InterruptedException e) {
							// Ignored, the connection is checked below
						}
						
						final WifiInfo connectionInfoAfterWaitAndRecheck = this.wifiManager.getConnectionInfo();
						// Both system-wide connectivity and a Wi-Fi link on the target SSID are
						// needed after the pause; if either fails, the method returns false.
						final boolean stillConnected = WifiUtilities.isConnected(this.context);
						final boolean connectedOnWifiAfterRecheck = WifiUtilities.isConnected(connectionInfoAfterWaitAndRecheck) && WifiUtilities.filterSsid(connectionInfoAfterWaitAndRecheck).equals(WifiUtilities.filterSsid(wifiConfiguration));
						
						final boolean isConnectedToSpecifedSsid = (stillConnected && connectedOnWifiAfterRecheck);
						Log.d(DEBUG_TAG, String.format("Connected to %s? %s", wifiConfiguration.SSID, isConnectedToSpecifedSsid));
						
						return isConnectedToSpecifedSsid;
						
					} else{
						Log.w(DEBUG_TAG, String.format("It was not possible to enable %s. Config: %s", wifiConfiguration.SSID, wifiConfiguration.toString()));
						return false;
					}
				} finally {
					// Runs on every exit, including the early returns above; an error while
					// unregistering is only logged.
					try {
						// Remove the event listener from the current class
						this.context.unregisterReceiver(networkStateReceiver);
					} catch (final Exception exception) {
						Log.d(DEBUG_TAG, "Exception when tried unregister receiver message");
					}
				}
				
			} finally {
				// Clears the flag and frees the permit on every path after it was acquired,
				// including early returns and exceptions.
				Connector.CONNECTION_RUNNING.set(false);
				Connector.CONNECTING.release();
			}
		} catch (final InterruptedException exception) {
			Log.d(DEBUG_TAG, String.format("Interrupted when trying to connect to: %s", networkId));
			return false;
		}
	}
	
	/**
	 * Waits up to the timeout for a broadcast reporting any disconnected state, then checks the
	 * live state. Returns true if already disconnected or if the link is down after the wait. When
	 * dataSource is not null, scheduled networks are removed afterwards even if the disconnect
	 * failed or was interrupted.
	 */
	public boolean disconnectAndWait(final DataSource dataSource) {

		if (Looper.myLooper() == Looper.getMainLooper()) {
			Log.e(DEBUG_TAG, "Executing a long operation in main thread!");
		}

		boolean disconnected;
		try {

			Connector.CONNECTING.acquire();
			Connector.CONNECTION_RUNNING.set(true);

			try {

				final WifiInfo connectionInfoBefore = this.wifiManager.getConnectionInfo();
				
				// Nothing to wait for; no receiver is registered on this path.
				if (!WifiUtilities.isConnected(connectionInfoBefore)) {
					Log.d(DEBUG_TAG, "It is already disconnected");
					disconnected = true;
				} else {

					Log.d(DEBUG_TAG, "Trying to disconnect...");
					// Disconnecting and waiting
					
					this.semaphoreToConnect = new Semaphore(0);
					
					// Any disconnected state releases the wait; the SSID is not checked here,
					// unlike in connectAndWait.
					final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
						public void onReceive(final Context con, final Intent intent) {
							if ((intent != null) && (intent.getAction() != null)) {
								if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
									final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
									if (!WifiUtilities.isConnected(networkInfo)) {
										Connector.this.semaphoreToConnect.release();
									}
								}
							}
						}
					};
					
					final IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
					
					try {	
						this.context.registerReceiver(networkStateReceiver, intentFilter);

						final String ssid = WifiUtilities.filterSsid(connectionInfoBefore);
						if (!WifiUtilities.disconnectOrRemove(this.wifiManager, ssid, false)){
							Log.w(DEBUG_TAG, "It was not possible to disconnect");
							disconnected = false;
						} else {

							try {
								// The result is ignored; the check below reads the live connection
								// info.
								this.semaphoreToConnect.tryAcquire(MS_TIMEOUT_TO_CONNECT, TimeUnit.MILLISECONDS);
							} catch (final InterruptedException exception) {
								// Ignored, the connection is checked below
							}
							
							// Just double-checking
							if(WifiUtilities.isConnected(this.wifiManager.getConnectionInfo())){
								Log.w(DEBUG_TAG, "Failed to disconnect");
								
								disconnected = false;
							} else{
								Log.d(DEBUG_TAG, "Disconnected!");
								disconnected = true;
							}
						}
					} finally {
						try {
							this.context.unregisterReceiver(networkStateReceiver);
						} catch (final Exception exception) {
							Log.e(DEBUG_TAG, String.format("Exception when tried unregister receiver message %s", exception.getMessage()));
						}
					}
				}
			} finally {
				// The permit is freed before the scheduled removal below, so that removal runs
				// without holding it.
				Connector.CONNECTING.release();
				Connector.CONNECTION_RUNNING.set(false);
			}
		} catch (final InterruptedException exception) {
			// Interrupted while waiting for the permit: nothing was attempted, yet the scheduled
			// removal below still runs.
			disconnected = false;
		}
		
		// Removing all networks scheduled for removal
		Log.d(DEBUG_TAG, "Will remove all after disconnectAndWait...");
		if (dataSource != null) {
			WifiUtilities.removeAllScheduledNetworks(this.context, true, dataSource);
		}
		
		return disconnected;
	}
	
	/**
	 * Ends a wait in progress early; the waiting method then reads the live connection, so its
	 * result still reflects the real state.
	 */
	public void interrupt() {
		this.semaphoreToConnect.release();
	}

	/**
	 * Returns null when there is no WifiManager or scan result, and a NOT_VERIFIED state when
	 * Wi-Fi is off. Otherwise it returns the password, installation, Internet and authentication
	 * results of the test.
	 */
	public NetworkState connect(final String password, final DataSource dataSource, final ScanResult scanResult) {
		Log.d(DEBUG_TAG, String.format("Will connect to %s...", (scanResult != null ? scanResult.SSID : "")));

		if (Looper.myLooper() == Looper.getMainLooper()) {
			Log.e(DEBUG_TAG, "Executing a long operation in main thread!");
		}

		// Holding a Wi-Fi lock during the connection process
		final WifiManager.WifiLock wifiLock = this.wifiManager.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "WIFI_ENGINE_V49_LOCK");
		// Held for the whole test and released in the finally block, where any error from the
		// release is only logged.
		wifiLock.acquire();

		try {
			// Wi-Fi off is reported only when a scan result exists; a null scan result falls
			// through to the null return below.
			if ((this.wifiManager != null) && !this.wifiManager.isWifiEnabled() && (scanResult != null)) {
				// WI-FI is OFF and we need it to be ON
				Log.w(DEBUG_TAG, String.format("Wifi is OFF, not possible to connect to %s", scanResult.SSID));

				final NetworkState notInstalledNetworkState = new NetworkState(password, scanResult, InstallationState.NOT_VERIFIED, InternetState.NOT_TESTED,
						PasswordState.NOT_TESTED, null, null);
				return notInstalledNetworkState;
			}

			if ((this.wifiManager == null) || (scanResult == null)) {
				// Nothing to connect to
				return null;
			}
						
			InstallationState installationState;
			// Set only when this call adds a configuration. For networks that were already saved
			// it stays null, so they are never removed at the end.
			Integer networkId = null;
			Integer networkIdToRemove = null;
			PasswordState passwordState = PasswordState.NOT_TESTED;

			// Using getConfiguredNetworks to find the ScanResult in the configured list, 
			// so we can tell whether a wrong password is saved on the device or not
			final List<WifiConfiguration> previousConfiguration = this.wifiManager.getConfiguredNetworks();
			
			//-------------------------------------------------------
			// Before trying to install, check if the network is already installed and wrong password
			//-------------------------------------------------------
			
			if(previousConfiguration != null) {
				// Every saved entry whose BSSID matches, ignoring case, is tried in turn; a
				// success stops the loop, and each failure sets WRONG_PASSWORD and moves on.
				for(final WifiConfiguration wifiConfiguration: previousConfiguration) {
					// Looking for a saved network with same BSSID, if it exists try to connect
					if((wifiConfiguration.BSSID != null) && wifiConfiguration.BSSID.toLowerCase().equals(scanResult.BSSID.toLowerCase())) {
						Log.d(DEBUG_TAG, String.format("Found %s in configuration by bssid, trying to connect now... %s", scanResult.SSID, wifiConfiguration.SSID));
						
						if(this.connectAndWait(wifiConfiguration.networkId)){
							Log.d(DEBUG_TAG, String.format("Valid password to %s", scanResult.SSID));
							passwordState = PasswordState.VALID_PASSWORD;
							break;
						} else{
							Log.d(DEBUG_TAG, String.format("Wrong password to %s", scanResult.SSID));
							passwordState = PasswordState.WRONG_PASSWORD;
						}
					}
				}
				
				// Only if no configuration found by BSSID could connect, try with SSID instead
				if(passwordState != PasswordState.VALID_PASSWORD) {
					// Runs only when no BSSID match connected; an entry already tried by BSSID
					// that also matches by SSID is tried again.
					for(final WifiConfiguration wifiConfiguration: previousConfiguration) {
						// Looking for a saved network with same SSID, if it exists try to connect
						if((wifiConfiguration.SSID != null) && WifiUtilities.filterSsid(wifiConfiguration).equals(WifiUtilities.filterSsid(scanResult))) {
							Log.d(DEBUG_TAG, String.format("Found %s in configuration by ssid, trying to connect now... %s (networkId: %s)", scanResult.SSID, wifiConfiguration.SSID, wifiConfiguration.networkId));
							
							if(this.connectAndWait(wifiConfiguration.networkId)){
								Log.d(DEBUG_TAG, String.format("Valid password to %s", scanResult.SSID));
								passwordState = PasswordState.VALID_PASSWORD;
								break;
							} else{
								Log.d(DEBUG_TAG, String.format("Wrong password to %s", scanResult.SSID));
								passwordState = PasswordState.WRONG_PASSWORD;
							}
						}
					}
				}
			}
			
			//-------------------------------------------------------
			// We may not proceed with installation if no need it
			//-------------------------------------------------------

			// Recovering the network security settings
			final WifiSecurity networkSecurity = WifiUtilities.getNetworkSecurity(scanResult);
			
			// Example: a saved match that failed gives WRONG_PASSWORD and PREVIOUS_INSTALLED, so
			// the given password is never tried in a new configuration.
			if((passwordState == PasswordState.WRONG_PASSWORD) || (passwordState == PasswordState.VALID_PASSWORD)){
				Log.d(DEBUG_TAG, String.format("Network %s was previous installed", scanResult.SSID));
				installationState = InstallationState.PREVIOUS_INSTALLED;
			} else if((networkSecurity != WifiSecurity.OPEN) && (password == null)){
				if(passwordState == PasswordState.WRONG_PASSWORD){
					Log.d(DEBUG_TAG, String.format("Network %s was previous installed with wrong password", scanResult.SSID));
					installationState = InstallationState.PREVIOUS_INSTALLED;
				} else{
					Log.d(DEBUG_TAG, String.format("Network %s is secured and we don't have the password", scanResult.SSID));
					passwordState = PasswordState.NO_PASSWORD;
					installationState = InstallationState.NOT_INSTALLED;
				}
				

				// We need a password to connect with success and don't
				// have the password
			} else {

				//-------------------------------------------------------
				// Starting network installation since no network found by BSSID or SSID on previous configuration
				//-------------------------------------------------------

				// Saving new configuration
				final WifiConfiguration newConfiguration = WifiUtilities.getANewConfiguration(scanResult, password);
				// The network is put on the list to delete with its filtered SSID
				final String ssid = WifiUtilities.filterSsid(scanResult);
				
				// Scheduled before addNetwork, so the added network is already on the removal list
				// if the test stops; an interrupt while waiting for the lock only skips
				// scheduling, and the test continues.
				try {
					// Lock shared with the removal of scheduled networks
					WifiUtilities.SCHEDULE_NETWORK_TO_REMOVE_LOCK.acquire();
					
					try {
						if (dataSource != null) {

							// Adding network to the list of networks to remove
							dataSource.scheduleToRemove(ssid);
						}
					} finally {
						WifiUtilities.SCHEDULE_NETWORK_TO_REMOVE_LOCK
								.release();
					}
				} catch (final InterruptedException exception) {
					Log.d(DEBUG_TAG, "Interrupted when adding network to remove in future.");
				}
				
				// Saving the network on shared preferences, so it can still be removed
				// if the service is killed during the test
				final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context); 
				// commit() writes synchronously, so the SSID is stored before addNetwork runs.
				sharedPreferences.edit().putString(WIFI_TO_DEL_IF_SERVICE_IS_KILLED, ssid).commit();

				// If the returned id matches no saved configuration, connectAndWait returns false
				// and the network is treated as having a wrong password.
				networkId = this.wifiManager.addNetwork(newConfiguration);

				Log.d(DEBUG_TAG, String.format("Not found before %s, installing... newConfiguration: %s, newNetworkId: %s", scanResult.SSID, newConfiguration.SSID, networkId));

				if(this.connectAndWait(networkId)){
					passwordState = PasswordState.VALID_PASSWORD;
					installationState = InstallationState.NEW_INSTALLED;
					Log.d(DEBUG_TAG, String.format("Connected to %s, keeping new config...", scanResult.SSID));
				} else{
					Log.w(DEBUG_TAG, String.format("Network %s configured but wrong password...", scanResult.SSID));
					passwordState = PasswordState.WRONG_PASSWORD;
					installationState = InstallationState.NOT_INSTALLED;
					// The failed new configuration is removed at the end.
					networkIdToRemove = networkId;
				}
			
				// Clearing the pending network from shared preferences
				sharedPreferences.edit().putString(WIFI_TO_DEL_IF_SERVICE_IS_KILLED, null).commit();				
			}

			//-------------------------------------------------------
			// Internet validation
			//-------------------------------------------------------
			
			InternetState internetState = InternetState.NOT_TESTED;
			AuthenticationInfo authenticationInfo = null;
			if (passwordState == PasswordState.VALID_PASSWORD) {
				
				if((this.internetAuthenticator != null) && (networkSecurity == WifiSecurity.OPEN)){
					// This is an open network with authentication, we need to authenticate first
					authenticationInfo = this.internetAuthenticator.authenticate(WifiUtilities.filterSsid(scanResult));
					
					// Status 1: premium network but not a user, so it can't be tested
					if (authenticationInfo.getStatus() == AuthenticationInfo.AUTHENTICATION_ERROR){
						// The added configuration is marked for removal; because the state stays
						// NOT_TESTED, no blacklist increment follows below.
						internetState = InternetState.NOT_TESTED;
						networkIdToRemove = networkId;
						Log.d(DEBUG_TAG, String.format("Premium detected but it is not user: %s; %s", scanResult.SSID, internetState));
					} else{
						internetState = this.internetValidator.checkInternet(WifiUtilities.filterSsid(scanResult));							
					}
				} else {
					internetState = this.internetValidator.checkInternet(WifiUtilities.filterSsid(scanResult));
				}
				
				Log.d(DEBUG_TAG, String.format("Connected to %s with valid Internet? %s", scanResult.SSID, internetState.toString()));
			}
			
			//-------------------------------------------------------
			// Check if it is paid or not for open networks and update the blacklist
			//-------------------------------------------------------
			
			if (internetState == InternetState.VALID_INTERNET) {
				Log.i(DEBUG_TAG, String.format("%s has good Internet! Removing from blacklist: %s", scanResult.SSID, scanResult.BSSID));

				// If it was previous on blacklist, we will erase it
				if (dataSource != null) {
					dataSource.removeFromBlacklist(scanResult.BSSID);
				}
				
			} else if ((WifiUtilities.getNetworkSecurity(scanResult) == WifiSecurity.OPEN)
					&& ((passwordState == PasswordState.WRONG_PASSWORD) || (internetState == InternetState.BAD_INTERNET))) {

				// Open network with wrong password or bad Internet: remove the new configuration
				networkIdToRemove = networkId;

				Log.w(DEBUG_TAG,
						String.format(
								"Open paid detected: %s is open but has wrong password or invalid internet: %s; %s",
								scanResult.SSID, passwordState, internetState));
			}
			
			// Creating network state that have the password if found
			final NetworkState networkState = new NetworkState(password, scanResult, installationState, internetState, passwordState, networkId, authenticationInfo);

			// Removal happens whenever a network id was marked, but the blacklist grows only for
			// WRONG_PASSWORD or BAD_INTERNET. Example: an open network that fails authentication
			// is removed without a blacklist entry. The returned state still carries networkId
			// after the removal.
			if (networkIdToRemove != null) {
				
				// If the problem is password or Internet, we tag it on blacklist
				if((dataSource != null) && ((passwordState == PasswordState.WRONG_PASSWORD) || (internetState == InternetState.BAD_INTERNET))){
					Log.d(DEBUG_TAG, String.format("Adding to blacklist: %s; %s...", scanResult.SSID, scanResult.BSSID));
					dataSource.incBlacklist(scanResult.BSSID);
				}

				Log.d(DEBUG_TAG, String.format("Remove: Removing %s after testing on connector, because FreeZone has configured it; %s...", scanResult.SSID, scanResult.BSSID));
				this.wifiManager.removeNetwork(networkIdToRemove);
			}				

			return networkState;
		} finally {
			try {
				wifiLock.release();
			} catch (final Throwable throwable) {
				Log.e(DEBUG_TAG, String.format("Error when releasing wifi: %s", throwable), throwable);
			}
		}
	}
}
