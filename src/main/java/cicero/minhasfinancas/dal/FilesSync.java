/*
 * Keeps a queue of file paths awaiting sync in the table files_sync. Saving a path replaces any
 * earlier row for it with a new row at status 0, and listar returns only rows still at status 0.
 * Rows can be removed by id or by path.
 */
package cicero.minhasfinancas.dal;

import android.util.Log;

import cicero.minhasfinancas.data.DataCommand;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.entity.FileSync;

import java.util.ArrayList;
import java.util.List;

public class FilesSync extends DataAccessLayerBase {

    public void salvar(FileSync fileSync){
        // Deleting first keeps one row per path. The replacement gets a new autoincrement id and
        // its status is reset to 0, even if the earlier row had another status.
        excluir(fileSync.getFileAbsolutepath());

        DataCommand DbCommand = DBManager().GetCommand();
        // Status is always written as 0 here, which is the value listar selects.
        DbCommand.setCommandText("insert into files_sync (file_absolute_path,status) values(:file,0)");
        DbCommand.Parameters.add(":file", DataParameter.DataType.STRING,fileSync.getFileAbsolutepath());
        DbCommand.ExecuteNonQuery();
    }

    public void excluir(long id){
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("delete from files_sync where id = :id");
        DbCommand.Parameters.add(":id", DataParameter.DataType.NUMBER,id);
        DbCommand.ExecuteNonQuery();
    }

    public void excluir(String fileAbsolutePath){
        DataCommand DbCommand = DBManager().GetCommand();
        DbCommand.setCommandText("delete from files_sync where file_absolute_path = :file");
        DbCommand.Parameters.add(":file", DataParameter.DataType.STRING,fileAbsolutePath);
        DbCommand.ExecuteNonQuery();
    }

    public List<FileSync> listar(){
        List<FileSync> fileSyncs = new ArrayList<FileSync>();

        DataCommand DbCommand = DBManager().GetCommand();

        // Rows with any status other than 0 are not returned.
        DbCommand.setCommandText("SELECT * FROM files_sync where status = 0");

        DataReader DbReader = DBManager().getDbReader(DbCommand);

        while (DbReader.Read()){
            FileSync fileSync = new FileSync(DbReader.getString("file_absolute_path"));
            fileSync.setId(DbReader.getLong("id"));
            // Status is read from the row, although the query only returns rows at 0.
            fileSync.setStatus(DbReader.getInt("status"));

            fileSyncs.add(fileSync);
        }
        DbReader.close();

        return fileSyncs;
    }

    @Override
    public boolean CriarColuna(String nome, DataParameter.DataType tipo, String tamanho) {
        // This table never gets added columns: the method returns false without running any SQL.
        return false;
    }

    public void criarTabelaFilesToSync() {
        String SQL = "CREATE TABLE files_sync " +
                "(file_absolute_path TEXT," +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "status INTEGER)";

        // Any failure of the create is logged as the table already existing.
        try {
            DataCommand DbCommand = DBManager().GetCommand();
            DbCommand.setCommandText(SQL);
            DbCommand.ExecuteNonQuery();
        } catch (Exception e) {
            Log.i("Minhas Finanças", "Tabela files_sync já existente!");
        }
    }
}
