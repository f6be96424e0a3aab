/*
 * Describes one Google Drive file or folder in a listing: its name, an id kept as an encoded
 * string, a path, a folder flag, a date and a kind taken from the TIPO constants.
 */
package cicero.minhasfinancas.entity;

import com.google.android.gms.drive.DriveId;

import java.util.Date;

public class DriveItem {
	public static final int TIPO_MINHAS_FINANCAS_APP = 0;
	/**
	 * Each kind is the previous one plus 1, giving values 0 to 4; inserting a constant shifts
	 * every later value.
	 */
	public static final int TIPO_BACKUP = TIPO_MINHAS_FINANCAS_APP + 1;
	public static final int TIPO_GANHOS = TIPO_BACKUP + 1;
	public static final int TIPO_GASTOS = TIPO_GANHOS + 1;
	public static final int TIPO_GRAFICOS = TIPO_GASTOS + 1;

	private String name;
	private String driveId;
	private String absolutePath;
	private boolean folder;
	private Date data;
	/**
	 * -1 matches none of the TIPO constants.
	 */
	private int tipoItem = -1;

	public String getAbsolutePath() {
		return absolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public int getTipoItem() {
		return tipoItem;
	}

	public void setTipoItem(int tipoItem) {
		this.tipoItem = tipoItem;
	}

	public String getDriveId() {
		return driveId;
	}

	public void setDriveId(String driveId) {
		this.driveId = driveId;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Decodes the stored string into a DriveId on every call; the string must be in a form
	 * DriveId.decodeFromString accepts.
	 */
	public DriveId getDriveIdObject() {
		return DriveId.decodeFromString(getDriveId());
	}
}
