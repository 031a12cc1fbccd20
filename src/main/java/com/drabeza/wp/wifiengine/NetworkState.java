/*
 * Holds one wifi network's status: its scan result, its password and whether that was checked, its
 * installation and internet states, its authentication details and the id of a network created for
 * it, if any. All fields but the scan result are fixed at construction. setScanResult replaces the
 * scan result in place, and createCopy gives a second holder over the same values.
 */
package com.drabeza.wp.wifiengine;

import android.net.wifi.ScanResult;

public class NetworkState {

    private final String password;
    private final PasswordState passwordState;
    /**
     * Not final, unlike the other fields, so setScanResult can swap in a newer ScanResult for the
     * same network.
     */
    private ScanResult scanResult;
    private final InstallationState installationState;
    private final InternetState internetState;
    private final AuthenticationInfo authenticationInfo;
    /**
     * Null when no network was created; transient, so serializers that honour the modifier leave
     * it out.
     */
    private final transient Integer createdNetworkId;

    public NetworkState(final String password, final ScanResult scanResult, final InstallationState installationState, final InternetState internetState, final PasswordState passwordState, final Integer createdNetworkIdIfAny, final AuthenticationInfo authenticationInfo) {
        this.password = password;
        this.scanResult = scanResult;
        this.installationState = installationState;
        this.internetState = internetState;
        this.passwordState = passwordState;
        this.createdNetworkId = createdNetworkIdIfAny;
        this.authenticationInfo = authenticationInfo;
    }

    public void setScanResult(final ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public String getPassword() {
        return password;
    }

    public Integer getCreatedNetworkId() {
        return createdNetworkId;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public InstallationState getInstallationState() {
        return installationState;
    }

    public InternetState getInternetState() {
        return internetState;
    }

    public PasswordState getPasswordState() {
        return passwordState;
    }

    public AuthenticationInfo getAuthenticationInfo() {
        return authenticationInfo;
    }

    @Override
    public String toString() {
        return "NetworkState{" +
                "createdNetworkId=" + createdNetworkId +
                ", installationState=" + installationState +
                ", internetState=" + internetState +
                ", password='" + (password == null ? null : "*") + '\'' +
                ", passwordState=" + passwordState +
                ", scanResult=" + scanResult +
                ", authenticationInfo=" + authenticationInfo +
                '}';
    }

    /**
     * Shallow copy: both holders share the same ScanResult and AuthenticationInfo objects, so
     * setScanResult on one leaves the other alone, but changes inside a shared object show in
     * both.
     */
    public NetworkState createCopy() {
        return new NetworkState(this.password, this.scanResult, this.installationState, this.internetState, this.passwordState, this.createdNetworkId, this.authenticationInfo);
    }
}
