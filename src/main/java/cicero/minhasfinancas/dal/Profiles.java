/*
 * Manages the profile table, where each row has a name, colour, icon and text flags for archived
 * and current, compared with 'S' and 'N'. The queries keep at most one current profile: inserting
 * a current profile and setCurrent both clear the flag on every row before setting it. createTable
 * also seeds the first profile and records its id in Prefs. The list and find methods map rows
 * with readProfile.
 */
package cicero.minhasfinancas.dal;

import android.util.Log;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataParameter;
import cicero.minhasfinancas.data.DataReader;
import cicero.minhasfinancas.data.DbCommand;
import cicero.minhasfinancas.entity.Profile;
import cicero.minhasfinancas.util.Objects;
import cicero.minhasfinancas.util.array.ArrayList;

import com.pixplicity.easyprefs.library.Prefs;

public class Profiles extends DataAccessLayerBase {

    public Profiles() {
        super("profile");
    }

    /**
     * Maps the row the reader is on, so the caller must have called next first.
     */
    private Profile readProfile(DataReader dr) {
        Profile profile = new Profile();

        profile.setProfileId(dr.getInt("id"));
        profile.setIconId(dr.getInt("icon"));
        profile.setName(dr.getString("name"));
        profile.setArchived(dr.getBoolean("archived"));
        profile.setCurrent(dr.getBoolean("current"));
        profile.setColor(dr.getInt("color"));

        return profile;
    }

    public void archive(int profileId) {
        DbCommand command = createCommand(false, "UPDATE PROFILE SET ARCHIVED = :ARCHIVED WHERE ID = :ID");
        command.setBooleanParameter(":ARCHIVED", true);
        command.setIntegerParameter(":ID", profileId);

        command.execute();
    }

    /**
     * Returns true only when the table was created and the default profile inserted. Any failure,
     * such as an existing table, returns false without seeding.
     */
    public boolean createTable() {
        try {
            DbCommand command = getCommand(false);
            command.setSql("CREATE TABLE profile (id integer PRIMARY KEY AUTOINCREMENT, name TEXT, current TEXT, color NUMBER, icon NUMBER,  archived TEXT)");
            command.execute();

            Profile original = new Profile();

            original.setName(App.getInstance().getString(R.string.pessoal));
            original.setColor(App.getInstance().getResources().getColor(R.color.blue_500));
            original.setIconId(0);
            original.setCurrent(true);
            insert(original);

            // insert has already set the id on the object, using getNextId.
            Prefs.putInt("original_profile", original.getProfileId());

            return true;
        } catch (Exception e) {
            Log.e("Profiles", "Tabela profile já existe");
        }

        return false;
    }

    public void deleteById(int profileId) {
        DbCommand command = createCommand(false, "DELETE FROM PROFILE WHERE ID = :ID");
        command.setIntegerParameter(":ID", profileId);

        command.execute();
    }

    public void deleteNonCurrent() {
        // Removes every profile except the one flagged current.
        executeCommand(false, "delete from profile where current = 'N'");
    }

    public ArrayList<Profile> listActiveProfiles() {
        return listProfiles(false);
    }

    public ArrayList<Profile> listProfiles(boolean includeArchived) {
        String sql = "SELECT * FROM PROFILE";

        // Active profiles are sorted by name; when archived ones are included, rows are grouped by
        // the archived flag before being sorted by name.
        if (!includeArchived) {
            sql += " WHERE archived = 'N' ORDER BY name";
        } else {
            sql += " ORDER BY archived, name";
        }

        DataReader resultSet = executeQuery(sql);

        ArrayList<Profile> result = new ArrayList<>();


        while (resultSet.next()) {
            result.add(readProfile(resultSet));
        }

        resultSet.close();

        return result;
    }

    public Profile findById(int id) {
        String sql = "SELECT * FROM PROFILE WHERE ID = " + id;
        DataReader resultSet = executeQuery(sql);

        Profile result = null;

        if (resultSet.next()) {
            result = readProfile(resultSet);
        }

        resultSet.close();

        return result;
    }

    public Profile findCurrent() {
        // Only the first match is returned, or null when no profile is current.
        String sql = "SELECT * FROM PROFILE WHERE CURRENT = 'S' ";
        DataReader resultSet = executeQuery(sql);

        Profile result = null;

        if (resultSet.next()) {
            result = readProfile(resultSet);
        }

        resultSet.close();

        return result;
    }

    public boolean existsByName(String name) {
        DbCommand command = createCommand(false, "SELECT COUNT(0) FROM PROFILE WHERE lower(name) = :name");
        command.setStringParameter(":name", name.toLowerCase());
        Integer count = command.getInteger(0);

        // Names are compared in lower case on both sides, and a null count is treated as 0.
        return Objects.firstNonNull(count, 0) > 0;
    }

    /**
     * Desarquiva um profile;
     */
    public void unarchive(int profileId) {
        DbCommand command = createCommand(false, "UPDATE PROFILE SET ARCHIVED = :ARCHIVED WHERE ID = :ID");
        command.setBooleanParameter(":ARCHIVED", false);
        command.setIntegerParameter(":ID", profileId);

        command.execute();
    }

    public void insert(Profile profile) {
        // Clearing every current flag first keeps a single current profile.
        if (profile.isCurrent()) {
            executeCommand(false, "UPDATE PROFILE SET CURRENT = 'N' ");
        }

        // The id from getNextId is set on the object before the row is written, but the INSERT
        // itself leaves ID to the table's autoincrement. New profiles always start unarchived.
        int id = (int) getNextId();
        profile.setProfileId(id);

        DbCommand command = createCommand(false,
                "INSERT INTO PROFILE (NAME, CURRENT, COLOR, ICON, ARCHIVED) VALUES (:NAME, :CURRENT, :COLOR, :ICON, 'N')");

        command.setStringParameter(":NAME", profile.getName());
        command.setBooleanParameter(":CURRENT", profile.isCurrent());
        command.setIntegerParameter(":COLOR", profile.getColor());
        command.setIntegerParameter(":ICON", profile.getIconId());

        command.execute();
    }

    /**
     * The current and archived flags are left alone; setCurrent, archive and unarchive change
     * those.
     */
    public void update(Profile profile) {
        DbCommand command = createCommand(false,
                "UPDATE PROFILE SET NAME = :NAME, COLOR = :COLOR, ICON = :ICON WHERE ID = :ID");

        command.setStringParameter(":NAME", profile.getName());
        command.setIntegerParameter(":COLOR", profile.getColor());
        command.setIntegerParameter(":ICON", profile.getIconId());
        command.setIntegerParameter(":ID", profile.getProfileId());

        command.execute();
    }

    public void updateColor(int id, int color) {
        DbCommand command = createCommand(false, "update PROFILE set color = :color where id = :id");

        command.setIntegerParameter(":color", color);
        command.setIntegerParameter(":id", id);

        command.execute();
    }

    public void setCurrent(int profileId) {
        // Every flag is cleared before the chosen one is set, so if profileId matches no row, no
        // profile is current afterwards.
        executeCommand(false, "UPDATE PROFILE SET CURRENT = 'N'");

        DbCommand command = createCommand(false, "UPDATE PROFILE SET CURRENT = 'S' WHERE ID = :ID");

        command.setIntegerParameter(":ID", profileId);

        command.execute();
    }

    /**
     * Adds an integer column to another table; false when it already exists.
     */
    public boolean addIntegerColumnTo(String tableName, String columnName) {
        return addColumn(tableName, columnName, DataParameter.DbType.NUMBER);
    }

    @Override
    public String getSqlRootPath() {
        return "Profile";
    }

    public ArrayList<Profile> getAllProfiles() {
        return listProfiles(true);
    }

    /**
     * true returns only unarchived profiles; false returns all of them.
     */
    public ArrayList<Profile> getProfiles(boolean onlyActive) {
        return onlyActive ? listActiveProfiles() : listProfiles(true);
    }
}
