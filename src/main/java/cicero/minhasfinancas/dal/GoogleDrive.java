/*
 * Records Google Drive files and folders in the table google_drive, keyed by the text form of the
 * drive id, with a numeric tipo grouping the items. Saving a folder first deletes every stored
 * folder of the same tipo, so each tipo keeps at most one folder. getDriveIdFolder turns that
 * folder's stored string back into a DriveId. carregar looks up one item with optional filters,
 * and listar returns all items. The folder flag is stored as "S" or "N", and every query and read
 * compares against "S".
 */
package cicero.minhasfinancas.dal;

import android.util.Log;

import cicero.minhasfinancas.data.DataCommand;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.entity.DriveItem;

import com.google.android.gms.drive.DriveId;

import java.util.ArrayList;
import java.util.List;

public class GoogleDrive extends DataAccessLayerBase {

    @Override
    public boolean CriarColuna(String nome, DataParameter.DataType tipo, String tamanho) {
        return false;
    }

    public void salvar(DriveItem driveItem) {
        // Only folders replace earlier rows. A file is inserted directly, so a drive_id that is
        // already stored collides with the table's primary key.
        if (driveItem.isFolder())
            excluirDriveFolder(driveItem.getTipoItem());

        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("insert into google_drive (name,drive_id,data, tipo,folder,absolute_path) values(:name,:drive_id, :data,:tipo, :folder, :absolute_path)");

        DbCommand.Parameters.add(":name", DataParameter.DataType.STRING, driveItem.getName());
        DbCommand.Parameters.add(":drive_id", DataParameter.DataType.STRING, driveItem.getDriveId());
        // The flag is stored as "S" or "N". excluirDriveFolder, getDriveIdFolder and carregar all
        // test folder = 'S'.
        DbCommand.Parameters.add(":folder", DataParameter.DataType.STRING, driveItem.isFolder() ? "S" : "N");
        DbCommand.Parameters.add(":absolute_path", DataParameter.DataType.STRING, driveItem.getAbsolutePath());
        DbCommand.Parameters.add(":tipo", DataParameter.DataType.NUMBER, driveItem.getTipoItem());
        DbCommand.Parameters.add(":data", DataParameter.DataType.DATETIME, driveItem.getData());

        DbCommand.ExecuteNonQuery();
    }

    /**
     * Removes every folder row for the tipo, which makes room for a single replacement in salvar.
     */
    private void excluirDriveFolder(int tipo){
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("delete from google_drive where folder = 'S' and tipo = :tipo ");
        DbCommand.Parameters.add(":tipo", DataParameter.DataType.NUMBER, tipo);
        DbCommand.ExecuteNonQuery();
    }

    public void excluir(String drive_id) {
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("delete from google_drive where drive_id = :drive_id");
        DbCommand.Parameters.add(":drive_id", DataParameter.DataType.STRING, drive_id);
        DbCommand.ExecuteNonQuery();
    }

    /**
     * Returns null when no folder is stored for the tipo. If several match, the last row read
     * wins.
     */
    public DriveId getDriveIdFolder(int tipo){
        DataCommand DbCommand = DBManager().GetCommand();

        DbCommand.setCommandText("SELECT drive_id FROM google_drive where tipo = :tipo and folder = 'S' ");
        DbCommand.Parameters.add(":tipo", DataParameter.DataType.NUMBER, tipo);
        DataReader DbReader = DBManager().getDbReader(DbCommand);

        DriveId drive_id = null;
        while (DbReader.Read()) {
            // The stored text is decoded with the Drive API's DriveId.decodeFromString.
            drive_id = DriveId.decodeFromString(DbReader.getString("drive_id"));
        }

        DbReader.close();

        return drive_id;
    }

    public DriveItem carregar(String drive_id, Integer tipo, boolean isFolder){
        DataCommand DbCommand = DBManager().GetCommand();

        // "0=0" is always true, so each optional filter below can be appended with "and" whatever
        // came before.
        DbCommand.setCommandText("SELECT * FROM google_drive where 0=0 ");

        // A null or empty drive_id, a null tipo and a false isFolder each skip their filter. For
        // example, carregar(null, 2, true) reads folder rows of tipo 2.
        if (drive_id != null && drive_id.length() > 0){
            DbCommand.setCommandText(DbCommand.getCommandText() + " and drive_id = :drive_id ");
            DbCommand.Parameters.add(":drive_id", DataParameter.DataType.STRING, drive_id);
        }

        if (tipo != null){
            DbCommand.setCommandText(DbCommand.getCommandText() + " and tipo = :tipo ");
            DbCommand.Parameters.add(":tipo", DataParameter.DataType.NUMBER, tipo);
        }

        if (isFolder)
            DbCommand.setCommandText(DbCommand.getCommandText() + " AND folder = 'S' ");

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        DriveItem driveItem = null;
        // Returns null when nothing matches. With several matches only the last row read is
        // returned, and with no filters that can be any row of the table.
        while (DbReader.Read()) {
            driveItem = new DriveItem();
            driveItem.setName(DbReader.getString("name"));
            driveItem.setDriveId(DbReader.getString("drive_id"));
            driveItem.setAbsolutePath(DbReader.getString("absolute_path"));
            driveItem.setFolder(DbReader.getString("folder").equals("S"));
            driveItem.setData(DbReader.getDate("data"));
            driveItem.setTipoItem(DbReader.getInt("tipo"));
        }

        DbReader.close();

        return driveItem;
    }

    /**
     * Returns files and folders alike, with no filter or ordering.
     */
    public List<DriveItem> listar() {
        List<DriveItem> driveItems = new ArrayList<>();

        DataCommand DbCommand = DBManager().GetCommand();

        DbCommand.setCommandText("SELECT * FROM google_drive");

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        while (DbReader.Read()) {
            DriveItem driveItem = new DriveItem();
            driveItem.setName(DbReader.getString("name"));
            driveItem.setDriveId(DbReader.getString("drive_id"));
            driveItem.setAbsolutePath(DbReader.getString("absolute_path"));
            driveItem.setFolder(DbReader.getString("folder").equals("S"));
            driveItem.setData(DbReader.getDate("data"));
            driveItem.setTipoItem(DbReader.getInt("tipo"));

            driveItems.add(driveItem);
        }

        DbReader.close();

        return driveItems;
    }

    public void criarTabelaGoogleDrive() {
        // drive_id is the primary key, so each drive item can be stored only once. tipo is
        // declared with the type name NUMBER.
        String SQL = "CREATE TABLE google_drive " +
                "(name TEXT," +
                "drive_id TEXT PRIMARY KEY, " +
                "data DATETIME, " +
                "tipo NUMBER, " +
                "folder TEXT, " +
                "absolute_path TEXT)";

        // Any failure of the create is logged as the table already existing.
        try {
            DataCommand DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(SQL);
            DbCommand.ExecuteNonQuery();
        } catch (Exception e) {
            Log.i("Minhas Finanças", "Tabela google_drive já existente!");
        }
    }
}
