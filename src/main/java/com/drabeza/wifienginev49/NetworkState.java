package com.drabeza.wifienginev49;

import android.net.wifi.ScanResult;

/**
 * Result of one connect attempt; every field but scanResult is fixed at construction.
 */
public class NetworkState {
    private final String password;
    private final InstallationState installationState;
    private final InternetState internetState;

    /**
     * It means if the password is correct or not...
     */
    private final PasswordState passwordState;
    /**
     * Only set when connect added a config that connected; null for saved or failed networks.
     * Transient keeps it out of Java serialization.
     */
    private final transient Integer createdNetworkId;

    /**
     * Not final, so it is the only field setScanResult can change after construction.
     */
    private ScanResult scanResult;

    public NetworkState(String password, ScanResult scanResult, InstallationState installationState,
                        InternetState internetState, PasswordState passwordState,
                        Integer createdNetworkIdIfAny) {
        this.password = password;
        this.scanResult = scanResult;
        this.installationState = installationState;
        this.internetState = internetState;
        this.passwordState = passwordState;
        this.createdNetworkId = createdNetworkIdIfAny;
    }

    public void setScanResult(ScanResult scanResult) {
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

    @Override
    public String toString() {
        return "NetworkState{" +
                "createdNetworkId=" + createdNetworkId +
                ", installationState=" + installationState +
                ", internetState=" + internetState +
                ", password='" + (password == null ? null : "*") + '\'' +
                ", passwordState=" + passwordState +
                ", scanResult=" + scanResult +
                '}';
    }

    /**
     * Shallow copy: the same ScanResult object is shared, so setScanResult on one does not change
     * the other.
     */
    public NetworkState createCopy() {
        return new NetworkState(this.password, this.scanResult, this.installationState,
                this.internetState, this.passwordState, this.createdNetworkId);
    }
}
