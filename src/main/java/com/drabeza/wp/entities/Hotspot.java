/*
 * Models one scanned Wi-Fi access point and works out what kind of hotspot it is. Scan data comes
 * in through updateInfo or the setters. startScan then picks a HotspotType from one of four
 * sources: a password stored for the MAC, the SSID lists in CheckerSsidWifi, the per-MAC scan
 * history, or, for unknown open networks, a real connection followed by an HTTP check.
 * executePandaResult records the outcome of that check. connect and reconnect drive WifiManager
 * through short-lived Connector objects kept in a field, so interrupt() from another thread can
 * abort them. Outcomes reach the listener's start/stop callbacks and several DAOs.
 */
package com.drabeza.wp.entities;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.drabeza.wp.util.Callback;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.api.fz.CommonBean;
import com.drabeza.wp.api.fz.hotspot.HotspotAPI;
import com.drabeza.wp.api.fz.hotspot.bean.HotspotSecurityType;
import com.drabeza.wp.api.fz.hotspot.bean.request.SaveHotspotBeanRequest;
import com.drabeza.wp.api.fz.hotspot.bean.request.UploadHotspotBeanRequest;
import com.drabeza.wp.api.generic.Clients3GoogleAPI;
import com.drabeza.wp.api.generic.bean.CheckHttpTestResult;
import com.drabeza.wp.bo.CheckerSsidWifi;
import com.drabeza.wp.bo.locator.Locator;
import com.drabeza.wp.db.dao.AttemptConnectionDAO;
import com.drabeza.wp.db.dao.HotspotDAO;
import com.drabeza.wp.db.dao.ReportHotspotSigninDAO;
import com.drabeza.wp.db.dao.ScanHistoryDAO;
import com.drabeza.wp.db.dao.UploadHotspotDAO;
import com.drabeza.wp.db.dao.WifiConfigurationToRemoveDAO;
import com.drabeza.wp.db.model.AttemptConnectionModel;
import com.drabeza.wp.db.model.ReportHotspotSigninModel;
import com.drabeza.wp.db.model.UploadHotspotModel;
import com.drabeza.wp.db.model.WifiConfigurationToRemoveModel;
import com.drabeza.wp.listeners.OnHotspotScanListener;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.util.NetworkUtils;
import com.drabeza.wp.util.PasswordTools;
import com.drabeza.wp.wifiengine.Connector;
import com.drabeza.wp.wifiengine.WifiSecurity;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Hotspot implements Parcelable, Cloneable {
	/**
	 * Values for status. The constructor starts at NO_TESTED, and in this class only setStatus
	 * changes it.
	 */
	public static final int NO_TESTED = 0;
	public static final int TESTING = 1;
	public static final int TESTED = 2;
	
	
    private boolean connected;
    private boolean isFreezone;
    private int status;
    private String password;
    private String mac;
    private String ssid;
    /**
     * Derived from ssid by WifiUtilities.filterSsid. updateInfo and setSsid keep it in step with
     * ssid. It is the key for matching saved configurations and for the DAOs.
     */
    private String ssidFilted;
    private String capabilities;
	private int level;	
    /**
     * Not written to a Parcel, so an instance rebuilt from one needs setCtx before connecting or
     * scanning.
     */
    private Context ctx;
    /**
     * Set only while doConnect or doDisconnect runs, so interrupt() can reach the blocking call;
     * null when idle.
     */
    private Connector connector;
    private OnHotspotScanListener eventListener;
    private HotspotType type;
    /**
     * Volatile because interrupt() runs on a different thread from the scan. Nothing in this class
     * resets it, so an interrupted instance skips later connection steps.
     */
    private volatile boolean interrupt;
    private boolean signHaveAccess;
    boolean isFake;

    public Hotspot(Context context) {
        ctx = context;
        this.password = null;
        this.isFreezone = false;
        this.eventListener  = null;
        this.status = NO_TESTED;
    }

  
    /**
     * A null SSID becomes "", which makes hasInfo false. A null result leaves all fields as they
     * were.
     */
    public void updateInfo(ScanResult result) {
        if (result == null) {
            return;
        }
        mac = result.BSSID;
        ssid = (result.SSID == null ? "" : result.SSID);
        ssidFilted = WifiUtilities.filterSsid(ssid);
        capabilities = result.capabilities;
        level = result.level;
    }

    /**
     * Level and password are not checked; only MAC, SSID and capabilities must be non-blank.
     */
    public boolean hasInfo() {
        return StringUtils.isNotBlank(mac) && StringUtils.isNotBlank(ssid) && StringUtils.isNotBlank(capabilities);
    }


    public boolean isFake() {
		return isFake;
	}


	public void setFake(boolean fake) {
		this.isFake = fake;
	}


	public Boolean getConnected() {
		return connected;
	}


	/**
	 * The argument is unboxed into a primitive field, so it must not be null.
	 */
	public void setConnected(Boolean connected) {
		this.connected = connected;
	}


	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
        this.ssidFilted = WifiUtilities.filterSsid(ssid);
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public int getLevel() {
		return level;
	}


	public void setLevel(int level) {
		this.level = level;
	}


	public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public void setFreezone(boolean freezone) {
        this.isFreezone = freezone;
    }
    
    public String getSsidFilted() {
        return ssidFilted;
    }

    /**
     * Substring test on the capability string: "[WPA2-PSK-CCMP][ESS]" contains "WPA" and counts as
     * protected, while "[ESS]" alone is open.
     */
    private boolean isPasswordProtected() {
        return (capabilities != null && (capabilities.contains("WEP") || capabilities.contains("WPA") || capabilities.contains("EAP")));
    }

    /**
     * Acts only on protected networks. A blank DAO lookup keeps any password already set, so a
     * password set earlier still makes the hotspot FREEZONE. Open networks keep their flags and
     * type.
     */
    public void findPassword() {
        if (isPasswordProtected()) {
            String password = HotspotDAO.getPassword(getMac());
            if (StringUtils.isNotBlank(password)){
                setPassword(password);
            }
            if (StringUtils.isNotBlank(getPassword())) {
                LogUtils.debug(this, String.format("Scanning secured hotspot %s and we have the password.", getSsid()));
                setFreezone(true);
                setType(HotspotType.FREEZONE);
            } else {
                setFreezone(false);
            }
        }
    }

    public boolean isFreezone() {
        return isFreezone;
    }

    public void setHotspotScanListener(OnHotspotScanListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * The loop has no break, so the last saved configuration with a matching filtered SSID wins.
     * When one exists, its networkId is reused after a disconnect. Otherwise connect() builds a
     * new configuration, and connect does its own disconnect. The outcome is also stored in the
     * connected field.
     */
    public boolean reconnect() {
    	boolean connected = false;

    	WifiManager wifiMng = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = wifiMng.getConfiguredNetworks();

        WifiConfiguration targetConfig = null;
        if(configs != null) {
            for(WifiConfiguration conf : configs) {
                if(getSsidFilted().equals(WifiUtilities.filterSsid(conf))) {
                    targetConfig = conf;
                }
            }
        }

        if(targetConfig != null) {
            doDisconnect();
            if(!interrupt) {
                connected = doConnect(targetConfig.networkId);
            }
        } else {
            connected = connect();
        }
        
        setConnected(connected);

        return connected;
    }

    /**
     * Always disconnects first; an interrupt during that step returns false. After connecting, a
     * non-free network that the device had not saved before is cleaned up. If the connection
     * succeeded and the network is open, it is queued in WifiConfigurationToRemoveDAO; if it
     * failed, it is removed at once.
     */
    public boolean connect() {
        boolean connected = false;
        doDisconnect();
        if (!interrupt) {
            WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            // Taken before addNetwork, so hasConfigurationIn below reflects only networks saved
            // before this call.
            List<WifiConfiguration> confs = wifi.getConfiguredNetworks();
            WifiConfiguration config = WifiUtilities.getANewConfiguration(getCapabilities(), getSsid(), PasswordTools.decode(password));
            if (config == null) {
                LogUtils.debug(this, "Configuration didn't created");
            } else {
                config.networkId = wifi.addNetwork(config);
                // -1 is WifiManager's failure value. The id is then searched for by MAC and SSID,
                // and doConnect receives whatever that search returns, including -1.
                if (config.networkId == -1) {
                    LogUtils.debug(this, String.format("Hotspot '%s' has invalid networkId, looking for current networkId", getSsid()));
            		config.networkId = NetworkUtils.lookForCurrentNetworkId(ctx, getMac(), getSsid());
            		if (config.networkId == -1){
            			LogUtils.debug(this, String.format("It wasn't possible to find the networkId for Hotspot '%s'", getSsid()));  
            		}else{
            			LogUtils.debug(this, String.format("Found the networkId %s for Hotspot '%s'", config.networkId, getSsid()));  
            		}
                }
                connected = doConnect(config.networkId);
                if (!isFreezone() && !WifiUtilities.hasConfigurationIn(confs, getSsidFilted())) {
                    if (connected) {
                        if (getSecurityType() == HotspotSecurityType.OPEN) {
                            WifiConfigurationToRemoveDAO.save(new WifiConfigurationToRemoveModel(this.getSsidFilted()));
                        }
                    } else {
                        WifiUtilities.remove(wifi, getSsidFilted());
                    }
                }
            }
        }
        return connected;
    }

    /**
     * Most branches end with a synchronous stopScan. On the main thread the HTTP check calls
     * stopScan from its callback. An interrupted UNKNOWN probe returns without calling it.
     */
    public void startScan() {
        LogUtils.debug(this, "Started hotspot scan: " + getSsid());
        if (eventListener != null) {
            eventListener.onHotspotScanStart(this);
        }
        if (StringUtils.isBlank(getSsid()) || StringUtils.isBlank(getMac())) {
            stopScan();
            return;
        }
        if (isPasswordProtected()) {
            // Unlike findPassword, this overwrites the password with the lookup result even when
            // that result is blank.
            setPassword(HotspotDAO.getPassword(getMac()));
            if (StringUtils.isNotBlank(getPassword())) {
                LogUtils.debug(this, String.format("Scanning secured hotspot %s and we have the password.", getSsid()));
                setFreezone(true);
                setType(HotspotType.FREEZONE);
            } else {
                setFreezone(false);
                setType(HotspotType.SECURED);
            }
            stopScan();
        } else {
        	
        	// Checks run in order whitelist, sign-in, blacklist, and the first match wins. An SSID
        	// on several lists gets the earliest type.
        	CheckerSsidWifi checkerSsid = new CheckerSsidWifi(ctx);
        	if (checkerSsid.isFreeZone(getSsidFilted())){
        		LogUtils.debug(this, String.format("Scanning Free Ssid Wifi hotspot %s.", getSsid()));
                setFreezone(true);
                setType(HotspotType.FREEZONE_WHITELIST);
                stopScan();
        	}else if (checkerSsid.isSign(getSsidFilted())){
        		LogUtils.debug(this, String.format("Scanning Sign Ssid Wifi hotspot %s.", getSsid()));
                setFreezone(false);
                setType(HotspotType.SIGN_IN);
                stopScan();
            }else if (checkerSsid.isBlacklisted(getSsidFilted())){
            	LogUtils.debug(this, String.format("Scanning blacklisted Ssid Wifi hotspot %s.", getSsid()));
                setFreezone(false);
                setType(HotspotType.NO_INTERNET);
                stopScan();
            } else {
	            WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
	            WifiConfiguration config = WifiUtilities.getANewConfiguration(getCapabilities(), getSsid(), "");
	            // A null configuration ends the scan as not free and leaves type unchanged.
	            if (config == null) {
	                LogUtils.debug(this, String.format("Scanning secured hotspot %s but we don't have the password.", getSsid()));
	                setFreezone(false);
	                stopScan();
	            } else {
	                // getType() first asks the DAO to purge history older than one day, then
	                // returns the type of this already loaded record.
	                HotspotScanHistory scanHistory = ScanHistoryDAO.get(getMac());
	                switch (scanHistory.getType()) {
	                case FREEZONE:
	                    LogUtils.debug(this, String.format("Hotspot is FREEZONE by ScanHistory %s.", getSsid()));
	                    setFreezone(true);
	                    setType(HotspotType.FREEZONE);
	                    stopScan();
	                    break;
	                case REGULAR:
	                    LogUtils.debug(this, String.format("Hotspot is REGULAR by ScanHistory %s.", getSsid()));
	                    setFreezone(false);
	                    setType(scanHistory.getHotspotType());
	                    stopScan();
	                    break;
	                case UNKNOWN:
	                    LogUtils.debug(this, String.format("Hotspot is UNKNOWN by ScanHistory %s.", getSsid()));
	                    LogUtils.debug(this, String.format("Enabled open hotspot %s to be connected.", getSsid()));
	                    // UNKNOWN means there is no recent verdict, so the device joins the
	                    // network to test it. The timing is logged in whole seconds.
	                    config.networkId = wifi.addNetwork(config);
	                    long now = System.currentTimeMillis();
	                    LogUtils.debug(this, String.format("Connecting in  %s.", getSsid()));
	                    boolean connected = doConnect(config.networkId);
	                    long delta = System.currentTimeMillis() - now;
	                    LogUtils.debug(this, String.format("%s connected = %s in %d seconds", getSsid(), connected, delta / 1000));
	                    if (!interrupt) {
	                        if (connected) {
	                        	// Off the main thread the check blocks and its result is handled
	                        	// inline. On the main looper the callback form is used, because
	                        	// Android forbids network calls on that thread.
	                        	if (Looper.myLooper()!= Looper.getMainLooper()){
	                        		now = System.currentTimeMillis();
		                    		LogUtils.debug(this, String.format("Panda test began in %s.", getSsid()));
		                    		
		                            CheckHttpTestResult result = Clients3GoogleAPI.checkHttpConnection();
		                            
		                            delta = System.currentTimeMillis() - now;
		                            LogUtils.debug(this, String.format("Panda test end in %s hasInternet = %s with %d seconds", getSsid(),result.isInternetOk(), delta / 1000));
		                            executePandaResult(result, scanHistory);
	                            }else{
	                            	Clients3GoogleAPI.checkHttpConnection(new Callback<CheckHttpTestResult>() {
	        							@Override
	        							public void callback(CheckHttpTestResult result, Throwable e) {
	        								executePandaResult(result, scanHistory);
	        							}
	        						});
	                            }
	                    	//not connected: no panda test, mark as CONNECTION_FAILURE or WEAK_SIGNAL depending on signal
	                        } else {
	                        	// getLevelSignal is 0–4. Two or more bars means the failure is
	                        	// blamed on the network (CONNECTION_FAILURE) and reported;
	                        	// otherwise it is WEAK_SIGNAL and not reported.
	                        	if (this.getLevelSignal()>1){
	                        		setType(HotspotType.CONNECTION_FAILURE);
	                        		saveNoFreezoneToReport();
	                        	}else{
	                        		setType(HotspotType.WEAK_SIGNAL);
	                        	}
	                        	saveOpenHotspotToConnLog(false);
	                            setFreezone(false);
	                            stopScan();
	                        }
	                    }
	                    break;
	                }
	            }
            }
        }
    }
    
    /**
     * Uses getType().name(), so the type must be set before calling; every caller here sets it
     * first.
     */
    private void saveNoFreezoneToReport(){
    	ReportHotspotSigninModel reportHotspotSigninModel = new ReportHotspotSigninModel(getSsidFilted(), false, getType().name());
		ReportHotspotSigninDAO.save(reportHotspotSigninModel);
    }
    
    /**
     * Records MAC, filtered SSID, the internet flag and the raw dBm level.
     */
    private void saveOpenHotspotToConnLog(boolean internet){
    	AttemptConnectionModel attemptConnectionModel = new AttemptConnectionModel(getMac(), getSsidFilted(), internet, getLevel());
    	AttemptConnectionDAO.getInstance().save(attemptConnectionModel);    	
    }
    
    /**
     * Three outcomes. If HTTP fails, the type is NO_INTERNET, it is reported and logged, and
     * history is not saved. If HTTP works but internet does not, the type is SIGN_IN, it is
     * reported, and history is saved with its type still UNKNOWN, so the stored freezone flag is
     * false. If both work, the type is FREEZONE, history is saved as FREEZONE, and the hotspot is
     * queued for upload. The freezone flag always ends equal to isInternetOk.
     */
    private void executePandaResult(CheckHttpTestResult result, HotspotScanHistory scanHistory){
    	if (!result.isHttpOk()) {
            scanHistory.setHotspotType(HotspotType.NO_INTERNET);
            setType(HotspotType.NO_INTERNET);
            saveNoFreezoneToReport();
            saveOpenHotspotToConnLog(false);
        } else if (!result.isInternetOk()){
            scanHistory.setHotspotType(HotspotType.SIGN_IN);
            setType(HotspotType.SIGN_IN);
            saveNoFreezoneToReport();
            scanHistory.save();
        }else{
            scanHistory.setHotspotType(HotspotType.FREEZONE);
            setType(HotspotType.FREEZONE);
            scanHistory.setType(result.isInternetOk() ? ScanHistoryType.FREEZONE : ScanHistoryType.REGULAR);
            scanHistory.save();
            this.saveToUploadInSync(ctx);
            saveOpenHotspotToConnLog(false);
        }
    	setFreezone(result.isInternetOk());
        stopScan();
    }

    public void stopScan() {
        LogUtils.debug(this, String.format("Stopped hotspot scan: %s", getSsid()));
        if (eventListener != null) {
            eventListener.onHotspotScanStop(this);
        }
    }

    public void setType(HotspotType type) {
        this.type = type;
    }

    public HotspotType getType() {
        return this.type;
    }
    
    /**
     * Null when MAC or SSID is blank. Otherwise only WifiSecurity.OPEN maps to OPEN, and every
     * other value maps to SECURED.
     */
    public HotspotSecurityType getSecurityType(){
    	HotspotSecurityType resp = null;
    	if (StringUtils.isNotBlank(getMac()) && StringUtils.isNotBlank(getSsid())){
    		WifiSecurity wifiSecurity = WifiUtilities.getNetworkSecurity(getCapabilities());
        	if (wifiSecurity == WifiSecurity.OPEN){
        		resp = HotspotSecurityType.OPEN;
        	}else{
        		resp = HotspotSecurityType.SECURED;
        	}
    	}	
    	return resp;
    }
    
    /**
     * Scales the utility's value by 4, rounds, and clamps to 0–4. For example, 0.6 gives
     * round(2.4) = 2.
     */
    public Integer getLevelSignal() {
		float total = WifiUtilities.calculateSignalLevel(getLevel());
		int signal = Integer.valueOf("4");
		return Math.min(signal, Math.max(0, Math.round(signal * total)));	
    }


	public boolean isSignHaveAccess() {
		return signHaveAccess;
	}


	public void setSignHaveAccess(boolean signHaveAccess) {
		this.signHaveAccess = signHaveAccess;
	}


	/**
	 * The flag is set before the Connector is touched. The field is copied into a local because
	 * doConnect may null it concurrently.
	 */
	public void interrupt() {
        LogUtils.debug(this, "interrupt");
        interrupt = true;
        Connector conn = connector;
        if(conn!=null)
            conn.interrupt();
    }
    
    /**
     * The timeout comes from a string preference in seconds. For example, "20" gives 20000 ms; a
     * missing value or one that does not parse keeps 12 s. The Connector stays in the field only
     * during the blocking call.
     */
    private boolean doConnect(int networkId) {
    	LogUtils.debug("Scanner", "doConnect...");    	
    	String timeoutStr = PreferenceManager.getDefaultSharedPreferences(ctx).getString("PREF_TIMEOUT_TEST_OPEN_HOTSPOT", "12");
    	int timeoutSec = 12;
    	try {
    		timeoutSec = Integer.parseInt(timeoutStr);
    	} catch (Exception e){
    	}
    	connector = new Connector(ctx, null, timeoutSec * 1000);
        boolean connected = connector.connectAndWait(networkId);
        connector = null;
        return connected;
    }
    
    /**
     * Blocks until the disconnect finishes; the Connector is exposed to interrupt() meanwhile.
     */
    private void doDisconnect() {
    	connector = new Connector(ctx, null);
        connector.disconnectAndWait(null);
        connector = null;
    }
	 
	
	static public final Parcelable.Creator CREATOR =
			new Parcelable.Creator() {
		public Hotspot createFromParcel(Parcel in)
		{ return new Hotspot(in); }
		public Hotspot[] newArray(int size)
		{ return new Hotspot[size]; } };
	
	/**
	 * Only the parceled fields are restored. ctx, listener, connector, isFake and signHaveAccess
	 * keep their defaults.
	 */
	public Hotspot(Parcel in)
	{ readFromParcel(in); }
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel exactly. Booleans go as bytes 1/0, and the
		// enum goes as a Serializable.
		dest.writeString(mac);
		dest.writeString(ssid);
		dest.writeString(ssidFilted);
		dest.writeString(capabilities);
		dest.writeInt(level);
		dest.writeString(password);
		byte byteVal = isFreezone == true  ? (byte) 1 : 0;
		dest.writeByte(byteVal);
		byteVal = connected == true  ? (byte) 1 : 0;
		dest.writeByte(byteVal);
		dest.writeInt(status);
		dest.writeSerializable(type);
	}
	
	public final void readFromParcel(Parcel in){
		mac = in.readString();
		ssid = in.readString();
		ssidFilted = in.readString();
		capabilities = in.readString();
		level = in.readInt();
		password = in.readString();
		byte byteVal = in.readByte();
		isFreezone = (byteVal == 1);
		byteVal = in.readByte();
		connected = (byteVal == 1);
		status = in.readInt();
		type = (HotspotType) in.readSerializable();
	}	
	 @Override
	public int hashCode() {
		return mac != null ? mac.hashCode() : 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Hotspot hotspot = (Hotspot) o;

		if (!mac.equals(hotspot.mac)) return false;

		return true;
	}

	@Override
	public Hotspot clone(){
		Hotspot result = null;
		try {
			result = (Hotspot) super.clone();
		} catch (Exception e){
			LogUtils.error(this, e);
		}
		return result;
	}
	
	@Override
	public String toString() {
		// Reflection includes every field, ctx and listener among them.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
	
	/**
     * Share hotspot.
     */
    public void uploadToServerInThread(final Context context) {
        // Runs on a new thread and needs a non-null context with resources and a last known
        // location; otherwise nothing is sent. The request carries MAC, password, filtered SSID,
        // coordinates, security type and the app version code. A null or unsuccessful response
        // queues the request in UploadHotspotDAO for later.
        new Thread() {
            @Override
            public void run() {
                if(context!=null&&context.getResources()!=null){
                	Location mobileLocation = new Locator(context).getLastKnownLocation();
            		if (mobileLocation != null) {
                            SaveHotspotBeanRequest saveHotspotRequest = new SaveHotspotBeanRequest(getMac(), getPassword()); 
                            saveHotspotRequest.setSsid(getSsidFilted());
                            saveHotspotRequest.setLat(mobileLocation.getLatitude());
                            saveHotspotRequest.setLon(mobileLocation.getLongitude());
                            saveHotspotRequest.setType(getSecurityType());
                            
                            UploadHotspotBeanRequest uploadFreezoneRequest = new UploadHotspotBeanRequest(new SaveHotspotBeanRequest[]{saveHotspotRequest},
                                    FreeZone.getInstance().getVersionCode());
                            
                            CommonBean result = HotspotAPI.save(uploadFreezoneRequest);
                            if (result == null || !result.isSuccess()){
                                UploadHotspotDAO.save(new UploadHotspotModel(saveHotspotRequest));
                            }
                            
                    } else {
                        LogUtils.debug(Hotspot.this, "Discarding hotspot shared, because location is null...");
                    }
                } 
            }
        }.start();
    }
    
    /**
     * Builds the same request as uploadToServerInThread on the calling thread but only queues it,
     * with no network call. Without a location it is dropped.
     */
    public void saveToUploadInSync(Context context) {
        Location mobileLocation = new Locator(context).getLastKnownLocation();
		if (mobileLocation != null) {
        	SaveHotspotBeanRequest inputFreezone = new SaveHotspotBeanRequest(getMac(), getPassword()); 
            inputFreezone.setSsid(getSsidFilted());
            inputFreezone.setLat(mobileLocation.getLatitude());
            inputFreezone.setLon(mobileLocation.getLongitude());
            inputFreezone.setType(getSecurityType());
            
            UploadHotspotDAO.save(new UploadHotspotModel(inputFreezone));
        	
        } else {
            LogUtils.debug(this, "Discarding hotspot shared, because location is null...");
        }
    }

}
