/*
 * Holds the settings one device needs to talk to its servers: the device and user ids, two server
 * address and port pairs, the last update ids seen on each side, a first-connection flag, an
 * install key, a database version number and the name of a server update file. It is Serializable,
 * and every accessor is a plain get or set with no checks, except the serial number, which is not
 * stored at all.
 */
package cicero.minhasfinancas.entity;

import cicero.minhasfinancas.App;

import java.io.Serializable;

public class DeviceConfig implements Serializable {
	/**
	 * Serialized copies written with this value only deserialize while it stays unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private int deviceID;
	private int userID;
	private String server1Address;
	private int server1Port;
	private String server2Address;
	private int server2Port;
	/**
	 * Kept as two separate counters, one for the server and one for the device; nothing in this
	 * class keeps them related.
	 */
	private long lastAtualizIDServer;
	private long lastAtualizIDDevice;
	private boolean deviceFirstConnection;
	private String deviceInstallKey;
	private int versaoBancoDados;
	private String arquivoAtualizacaoServidor;

	public int getDeviceID() {
		return deviceID;
	}

	public String getDeviceInstallKey() {
		return deviceInstallKey;
	}

	/**
	 * Read from App.getAndroidID on every call rather than kept in a field, so it is not part of
	 * the serialized state.
	 */
	public String getDeviceSerialNumber() {
		return App.getAndroidID();
	}

	public long getLastAtualizIDDevice() {
		return lastAtualizIDDevice;
	}

	public long getLastAtualizIDServer() {
		return lastAtualizIDServer;
	}

	public String getServer1Address() {
		return server1Address;
	}

	public int getServer1Port() {
		return server1Port;
	}

	public String getServer2Address() {
		return server2Address;
	}

	public int getServer2Port() {
		return server2Port;
	}

	public int getUserID() {
		return userID;
	}

	public int getVersaoBancoDados() {
		return versaoBancoDados;
	}

	public boolean isDeviceFirstConnection() {
		return deviceFirstConnection;
	}

	public void setDeviceFirstConnection(boolean deviceFirstConnection) {
		this.deviceFirstConnection = deviceFirstConnection;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}

	public void setDeviceInstallKey(String deviceInstallKey) {
		this.deviceInstallKey = deviceInstallKey;
	}

	public void setLastAtualizIDDevice(long lastAtualizIDDevice) {
		this.lastAtualizIDDevice = lastAtualizIDDevice;
	}

	public void setLastAtualizIDServer(long lastAtualizIDServer) {
		this.lastAtualizIDServer = lastAtualizIDServer;
	}

	public void setServer1Address(String server1Address) {
		this.server1Address = server1Address;
	}

	public void setServer1Port(int server1Port) {
		this.server1Port = server1Port;
	}

	public void setServer2Address(String server2Address) {
		this.server2Address = server2Address;
	}

	public void setServer2Port(int server2Port) {
		this.server2Port = server2Port;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public void setVersaoBancoDados(int versaoBancoDados) {
		this.versaoBancoDados = versaoBancoDados;
	}

	public void setArquivoAtualizacaoServidor(String arquivoAtualizacaoServidor) {
		this.arquivoAtualizacaoServidor = arquivoAtualizacaoServidor;
	}

	public String getArquivoAtualizacaoServidor() {
		return arquivoAtualizacaoServidor;
	}

}
