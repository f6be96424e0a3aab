/*
 * Upgrades the app's local SQLite schema and data in place and seeds default categories and
 * general budgets for a profile. updateDatabaseIfNeeded checks a stored completion flag and, when
 * it is unset, runs updateDatabase. That method walks one data-access helper per table: it adds
 * missing columns and indexes, runs data fixes, backfills profile_id with the current profile,
 * seeds defaults into empty tables, keeps one general budget per type for the current month, and
 * migrates icon ids. It then stores the flag. Two static flags and the app's database-ready state
 * are set during the run, and progress goes out as broadcasts and crash-log lines.
 */
package cicero.minhasfinancas.data;

import android.graphics.Color;

import androidx.annotation.WorkerThread;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.bll.CategoriasDespesa;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.CategoriasConta;
import cicero.minhasfinancas.dal.CategoriasDespesaValores;
import cicero.minhasfinancas.dal.CategoriasReceita;
import cicero.minhasfinancas.dal.ContaSaldoV2;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.dal.Database;
import cicero.minhasfinancas.dal.Despesas;
import cicero.minhasfinancas.dal.FiltrosRelatorios;
import cicero.minhasfinancas.dal.Firestore;
import cicero.minhasfinancas.dal.Orcamentos;
import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.dal.Profiles;
import cicero.minhasfinancas.dal.Receitas;
import cicero.minhasfinancas.dal.Sonhos;
import cicero.minhasfinancas.dal.SubcategoriasDespesas;
import cicero.minhasfinancas.dal.SubcategoriasReceitas;
import cicero.minhasfinancas.dal.Suggestions;
import cicero.minhasfinancas.dal.Transferencias;
import cicero.minhasfinancas.dal.base.DataAccessLayerBase;
import cicero.minhasfinancas.data.DataParameter.DbType;
import cicero.minhasfinancas.entity.CategoriaBase;
import cicero.minhasfinancas.entity.CategoriaDespesa;
import cicero.minhasfinancas.entity.CategoriaReceita;
import cicero.minhasfinancas.entity.Orcamento;
import cicero.minhasfinancas.entity.SubcategoriaDespesa;
import cicero.minhasfinancas.entity.SubcategoriaReceita;
import cicero.minhasfinancas.entity.contracts.Disposable;
import cicero.minhasfinancas.entity.filtro.FiltroOrcamento;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.manager.broadcast.BroadcastManager;
import cicero.minhasfinancas.util.PrefsDefault;
import cicero.minhasfinancas.util.UIUtils;
import cicero.minhasfinancas.util.date.DateUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Holds only static members and keeps no instance state, so callers use it directly without
 * creating an object.
 */
public final class DatabaseUpdater {

    /**
     * Set to true when updateDatabase starts and back to false in its finally block, so it also
     * clears when the upgrade throws; isUpdating reads it.
     */
    private static boolean updating;

    private static boolean pendingUpdate;

    /**
     * Builds and runs one UPDATE per table in the list, so a single call touches all six tables.
     * For example, replaceIconId(db, 1000, 431) runs "UPDATE cat_despesas SET icon_id = 431 WHERE
     * icon_id = 1000" and the same statement for each other table. A null postIdFrom switches to
     * the IS NULL form. Every listed table must already have an icon_id column, or that statement
     * fails.
     */
    private static void replaceIconId(Database db,  Integer postIdFrom, int postIdTo){
        StringBuilder command = new StringBuilder();
        String[] tables = new String[]{
                                "cat_despesas",
                                "cat_deposito",
                                "subcat_despesas",
                                "subcat_receitas",
                                "tipos_ganho",
                                "sonhos"
                            };

        for (String table: tables){
            command.append("UPDATE ")
                    .append(table)
                    .append(" SET icon_id = ")
                    .append(postIdTo);

            // Em SQL "= null" nunca é verdadeiro; ícones nulos precisam de IS NULL.
            if (postIdFrom == null){
                command.append(" WHERE icon_id IS NULL");
            } else {
                command.append(" WHERE icon_id = ")
                        .append(postIdFrom);
            }

            // Each table gets its own statement and call, rather than one batch string joined with
            // semicolons.
            db.executeSql(command.toString());

            // A fresh builder is needed because append would otherwise add the next table's UPDATE
            // to the end of the previous one, producing one invalid string.
            command = new StringBuilder();

        }

    }

    // Converte os ids de ícones antigos para os ids do conjunto atual.
    private static void migrateIconIds(){

        // Opens its own Database handle, separate from the table helpers that updateDatabase
        // holds, and releases it with dispose at the end.
        Database db = new Database();

        // Every source id here is 1000 or above and every target is below 1000, so a row rewritten
        // by one call can never match a later call, and the order of the calls does not change the
        // result. Several old ids share one target; for example, 1042 and 1043 both become 311.
        replaceIconId(db, 1000, 431);
        replaceIconId(db, 1001, 414);
        replaceIconId(db, 1002, 430);
        replaceIconId(db, 1003, 428);
        replaceIconId(db, 1004, 420);
        replaceIconId(db, 1005, 435);

        replaceIconId(db, 1006, 451);

        replaceIconId(db, 1021, 391);
        replaceIconId(db, 1022, 392);
        replaceIconId(db, 1023, 349);
        replaceIconId(db, 1024, 357);
        replaceIconId(db, 1025, 347);
        replaceIconId(db, 1026, 791);
        replaceIconId(db, 1027, 352);
        replaceIconId(db, 1028, 393);

        replaceIconId(db, 1041, 310);
        replaceIconId(db, 1042, 311);
        replaceIconId(db, 1043, 311);
        replaceIconId(db, 1044, 174);
        replaceIconId(db, 1045, 884);
        replaceIconId(db, 1046, 504);
        replaceIconId(db, 1047, 783);
        replaceIconId(db, 1048, 211);
        replaceIconId(db, 1049, 64);

        replaceIconId(db, 1061, 533);
        replaceIconId(db, 1062, 485);
        replaceIconId(db, 1063, 595);
        replaceIconId(db, 1064, 517);
        replaceIconId(db, 1065, 408);
        replaceIconId(db, 1066, 363);
        replaceIconId(db, 1067, 604);
        replaceIconId(db, 1068, 609);
        replaceIconId(db, 1069, 568);
        replaceIconId(db, 1070, 326);
        replaceIconId(db, 1071, 584);
        replaceIconId(db, 1072, 376);
        replaceIconId(db, 1073, 72);
        replaceIconId(db, 1074, 628);
        replaceIconId(db, 1075, 326);

        replaceIconId(db, 1081, 471);
        replaceIconId(db, 1082, 29);
        replaceIconId(db, 1083, 258);
        replaceIconId(db, 1084, 255);
        replaceIconId(db, 1085, 906);
        replaceIconId(db, 1086, 601);
        replaceIconId(db, 1087, 706);
        replaceIconId(db, 1088, 600);
        replaceIconId(db, 1089, 610);
        replaceIconId(db, 1090, 456);
        replaceIconId(db, 1091, 82);
        replaceIconId(db, 1092, 707);
        replaceIconId(db, 1093, 809);
        replaceIconId(db, 1094, 473);
        replaceIconId(db, 1095, 6);
        replaceIconId(db, 1096, 199);
        replaceIconId(db, 1097, 48);
        replaceIconId(db, 1098, 238);
        replaceIconId(db, 1099, 110);

        replaceIconId(db, 1111, 26);
        replaceIconId(db, 1112, 319);
        replaceIconId(db, 1113, 120);
        replaceIconId(db, 1114, 16);
        replaceIconId(db, 1115, 362);
        replaceIconId(db, 1116, 788);
        replaceIconId(db, 1117, 523);
        replaceIconId(db, 1118, 44);
        replaceIconId(db, 1119, 135);
        replaceIconId(db, 1120, 468);
        replaceIconId(db, 1121, 572);
        replaceIconId(db, 1122, 583);
        replaceIconId(db, 1123, 797);
        replaceIconId(db, 1124, 460);
        replaceIconId(db, 1125, 256);
        replaceIconId(db, 1126, 252);

        replaceIconId(db, 1141, 381);
        replaceIconId(db, 1143, 393);
        replaceIconId(db, 1144, 400);
        replaceIconId(db, 1145, 522);
        replaceIconId(db, 1146, 398);
        replaceIconId(db, 1147, 372);

        replaceIconId(db, 1500, 307);
        replaceIconId(db, 1502, 278);
        replaceIconId(db, 1503, 588);
        replaceIconId(db, 1504, 386);
        replaceIconId(db, 1505, 86);
        replaceIconId(db, 1506, 138);
        replaceIconId(db, 1507, 344);
        replaceIconId(db, 1508, 272);
        replaceIconId(db, 1509, 667);
        replaceIconId(db, 1510, 950);
        replaceIconId(db, 1511, 130);
        replaceIconId(db, 1512, 299);
        replaceIconId(db, 1513, 298);
        replaceIconId(db, 1514, 41);
        replaceIconId(db, 1515, 63);
        replaceIconId(db, 1516, 437);
        replaceIconId(db, 1517, 193);
        replaceIconId(db, 1518, 75);
        replaceIconId(db, 1519, 75);
        replaceIconId(db, 1520, 683);
        replaceIconId(db, 1521, 112);
        replaceIconId(db, 1522, 487);
        replaceIconId(db, 1523, 85);
        replaceIconId(db, 1524, 86);
        replaceIconId(db, 1525, 626);
        replaceIconId(db, 1526, 415);
        replaceIconId(db, 1527, 890);
        replaceIconId(db, 1528, 753);
        replaceIconId(db, 1529, 591);
        replaceIconId(db, 1530, 58);
        replaceIconId(db, 1531, 461);
        replaceIconId(db, 1532, 276);
        replaceIconId(db, 1533, 786);
        replaceIconId(db, 1534, 447);
        replaceIconId(db, 1535, 279);
        replaceIconId(db, 1536, 49);
        replaceIconId(db, 1537, 421);
        replaceIconId(db, 1538, 795);
        replaceIconId(db, 1539, 192);
        replaceIconId(db, 1540, 91);
        replaceIconId(db, 1541, 1);
        replaceIconId(db, 1542, 402);
        replaceIconId(db, 1543, 757);
        replaceIconId(db, 1544, 93);
        replaceIconId(db, 1545, 351);
        replaceIconId(db, 1546, 326);
        replaceIconId(db, 1547, 466);
        replaceIconId(db, 1548, 22);
        replaceIconId(db, 1549, 83);
        replaceIconId(db, 1550, 316);
        replaceIconId(db, 1551, 871);
        replaceIconId(db, 1552, 876);
        replaceIconId(db, 1553, 629);
        replaceIconId(db, 1554, 311);
        replaceIconId(db, 1555, 88);
        replaceIconId(db, 1556, 693);
        replaceIconId(db, 1557, 787);
        replaceIconId(db, 1558, 26);
        replaceIconId(db, 1559, 304);
        replaceIconId(db, 1560, 667);
        replaceIconId(db, 1561, 846);
        replaceIconId(db, 1562, 845);
        replaceIconId(db, 1563, 696);
        replaceIconId(db, 1564, 3);
        replaceIconId(db, 1565, 199);
        replaceIconId(db, 1566, 371);
        replaceIconId(db, 1567, 75);
        replaceIconId(db, 1568, 780);
        replaceIconId(db, 1569, 147);
        replaceIconId(db, 1570, 552);
        replaceIconId(db, 1571, 557);
        replaceIconId(db, 1572, 763);
        replaceIconId(db, 1573, 727);
        replaceIconId(db, 1574, 441);
        replaceIconId(db, 1575, 459);
        replaceIconId(db, 1576, 638);
        replaceIconId(db, 1577, 314);
        replaceIconId(db, 1578, 325);
        replaceIconId(db, 1579, 812);
        replaceIconId(db, 1580, 87);
        replaceIconId(db, 1581, 30);
        replaceIconId(db, 1582, 627);
        replaceIconId(db, 1583, 443);
        replaceIconId(db, 1584, 98);
        replaceIconId(db, 1585, 103);
        replaceIconId(db, 1586, 388);
        replaceIconId(db, 1587, 448);
        replaceIconId(db, 1588, 663);
        replaceIconId(db, 1589, 405);
        replaceIconId(db, 1590, 261);
        replaceIconId(db, 1591, 262);
        replaceIconId(db, 1592, 446);
        replaceIconId(db, 1593, 792);

        replaceIconId(db, 1594, 550);
        replaceIconId(db, 1595, 869);
        replaceIconId(db, 1596, 768);

        replaceIconId(db, 1597, 846);
        replaceIconId(db, 1598, 845);
        replaceIconId(db, 1599, 698);
        replaceIconId(db, 1600, 868);
        replaceIconId(db, 1601, 899);
        replaceIconId(db, 1602, 633);
        replaceIconId(db, 1603, 900);

        replaceIconId(db, 1604, 28);
        replaceIconId(db, 1605, 418);
        replaceIconId(db, 1606, 302);
        replaceIconId(db, 1607, 667);
        replaceIconId(db, 1608, 572);

        replaceIconId(db, 1609, 62);
        replaceIconId(db, 1610, 326);
        replaceIconId(db, 1611, 298);
        replaceIconId(db, 1612, 894);
        replaceIconId(db, 1613, 462);
        replaceIconId(db, 1614, 531);
        replaceIconId(db, 1615, 66);
        replaceIconId(db, 1616, 302);
        replaceIconId(db, 1617, 397);
        replaceIconId(db, 1618, 137);
        replaceIconId(db, 1619, 67);
        replaceIconId(db, 1620, 903);
        replaceIconId(db, 1621, 324);
        replaceIconId(db, 1622, 53);
        replaceIconId(db, 1623, 683);
        replaceIconId(db, 1624, 536);
        replaceIconId(db, 1625, 535);
        replaceIconId(db, 1626, 893);
        replaceIconId(db, 1627, 869);


        replaceIconId(db, 1628, 13);
        replaceIconId(db, 1629, 8);
        replaceIconId(db, 1630, 10);
        replaceIconId(db, 1631, 9);
        replaceIconId(db, 1632, 14);
        replaceIconId(db, 1633, 13);
        replaceIconId(db, 1634, 11);
        replaceIconId(db, 1635, 987);

        replaceIconId(db, 1636, 12);
        replaceIconId(db, 1637, 15);

        replaceIconId(db, 1638, 463);
        replaceIconId(db, 1639, 324);

        // Rows with no icon at all get 667, the same icon id that createDefaultExpenseCategories
        // gives to every default "outros" category and subcategory.
        replaceIconId(db, null, 667);

        db.dispose();

    }

    /**
     * Sends the same localized message to two places: a Crashlytics log line with the number in
     * parentheses, such as the message followed by "(30)", and a progress broadcast that listeners
     * can show. The number is a percentage from 0 to 100.
     */
    private static void notifyProgress(int currentProgress){
        String message = UIUtils.getString(R.string.atualizando_banco);
        FirebaseCrashlytics.getInstance().log(message + "(" + currentProgress + ")");
        BroadcastManager
                .getInstance()
                .sendProgress(message, currentProgress);
    }

    /**
     * Reads the completion flag that updateDatabase writes only after every step has succeeded. On
     * a fresh install the default false is returned, so the first call to updateDatabaseIfNeeded
     * runs the full upgrade.
     */
    public static boolean isDatabaseUpdated(){
        return PrefsDefault.getBoolean("VERSAO_BD_V_5.2.3", false);
    }

    /**
     * Lets other code tell that an upgrade is in progress; the value returns to false even when
     * the upgrade ends with an exception.
     */
    public static boolean isUpdating(){
        return updating;
    }

    public static boolean isPendingUpdate(){
        return pendingUpdate;
    }

    /**
     * Short-circuits when the flag is already set, returning false without touching the database.
     * Otherwise it returns the result of updateDatabase. That method either returns true or
     * throws, so a false result from here always means no upgrade was needed.
     */
    @WorkerThread
    public static boolean updateDatabaseIfNeeded(){
        return !isDatabaseUpdated() && updateDatabase();
    }

    /**
     * SQLite's VACUUM rebuilds the whole database file to reclaim free pages, and SQLite rejects
     * it inside an open transaction. The handle is created and disposed around this single
     * statement.
     */
    @WorkerThread
    public static void vacuum(){
        Database db = new Database();
        db.executeSql("VACUUM");
        db.dispose();
    }

    /**
     * Adds the extra preference columns through the generic base type. updateDatabase calls this
     * as its first schema step, and it is also public so it can run on its own.
     */
    @WorkerThread
    public static void updatePreferencesTable(){
        DataAccessLayerBase dal = new Preferencias();
        dal.addTextColumn("naoListarPagos");
        dal.addNumberColumn("lastCountId");
        dal.addNumberColumn("update_id");
        dal.addTextColumn("answer");
        dal.addTextColumn("question");
        dal.addTextColumn("user");
        dal.addTextColumn("prefs");
        dal.dispose();
    }

    /**
     * Adds an integer profile_id column to the named table and then fills it with profileId
     * wherever it is NULL or an empty string, since ifnull maps NULL to ''. For example, with
     * profileId 3, a row whose profile_id is NULL becomes 3, while a row that already holds 2
     * keeps 2. The table name is concatenated into the SQL, so callers pass only fixed table
     * names.
     */
    private static void assignProfileId(Profiles profiles,  String tableName, int profileId){
        profiles.addIntegerColumnTo(tableName, "profile_id");
        profiles.executeCommand(false,
                "update " + tableName + " set profile_id = " + profileId + " " +
                        "WHERE ifnull(profile_id, '') = ''");
    }

    /**
     * Emptying SQLITE_SEQUENCE resets every AUTOINCREMENT counter. SQLite then gives the next row
     * in each table the largest existing rowid plus one, so ids of deleted rows at the end of a
     * table can be reused.
     */
    @WorkerThread
    public static void resetSequences(){
        //Resetar os IDs das tabelas.
        Database db = new Database();
        db.executeSql("DELETE FROM SQLITE_SEQUENCE");
        db.dispose();
    }

    /**
     * Returns true only if both the main database file and any leftover rollback journal were
     * removed without error.
     */
    @WorkerThread
    public static boolean deleteDatabase(){

        // Cached connections are closed first so that no open handle keeps using the file while it
        // is deleted.
        DataManagerConnectionCache.closeAll();

        boolean success;

        // Android's Context.deleteDatabase returns false when the file could not be deleted,
        // including when it does not exist, and that false carries into the final result.
        success = App.getInstance().deleteDatabase(DatabaseHelper.databaseFileName);

        try{
            File journalFile = new File(DatabaseHelper.databasePath + "-journal");
            if (journalFile.exists()){
                // The delete call comes before && success, so the journal is still removed even
                // when the main delete already failed. In that case the result stays false.
                success = journalFile.delete() && success;
            }
        } catch (Exception ex){
            // Any exception while checking or deleting the journal is logged and turns the result
            // into false; it is not rethrown.
            success = false;
            FirebaseCrashlytics.getInstance().log("Erro: " + ex.getMessage());
        }

        return success;

    }

    /**
     * Runs every schema and data step in a fixed order on the calling worker thread. It returns
     * true when the upgrade finishes, and on an exception it records the error and rethrows it.
     * Each table helper goes into resourcesToRelease after its steps, so the finally block can
     * dispose every helper collected so far. The completion flag is written only as the last step,
     * so a run that fails part-way is repeated in full the next time the flag is checked.
     */
    @WorkerThread
    public static boolean updateDatabase(){

        // Both the updating flag and the database-ready state are changed before the first
        // statement. This lets other code avoid the tables while columns are still being added;
        // the finally block restores both.
        updating = true;

        List<Disposable> resourcesToRelease = new ArrayList<>();

        App.getInstance().setDatabaseReady(false);

        try {
            FirebaseCrashlytics.getInstance().log("ATUALIZANDO BANCO DE DADOS...");

            // Progress values rise in steps through the run: 0, 30, 35, 40 twice, 50, 60, 70, 80,
            // optionally 90 for the icon migration, and finally 100.
            notifyProgress(0);

            updatePreferencesTable();

            // The helpers created from here on stay open until the finally block, instead of being
            // disposed as each section ends.
            Firestore firestore = new Firestore();
            firestore.createTable();
            resourcesToRelease.add(firestore);

            notifyProgress(30);

            Profiles profiles = new Profiles();
            // Every profile_id backfill below runs on each upgrade attempt, including a retry that
            // finds the profiles table already created. Each backfill only fills rows still
            // missing a profile, so repeating it is safe.
            profiles.createTable();
            // Because this is set to true here, every if (profilesCreated) block below runs on
            // each upgrade.
            boolean profilesCreated = true;
            resourcesToRelease.add(profiles);

            notifyProgress(35);

            // The suggestions table is created first, then given the profile and sync columns that
            // later code expects.
            Suggestions suggestions = new Suggestions();
            suggestions.createSuggestionsTable();
            suggestions.addNumberColumn("profile_id");
            suggestions.addTextColumn("document_id");
            suggestions.addTextColumn("sync");
            resourcesToRelease.add(suggestions);

            notifyProgress(40);

            // Both transfer tables are created before any columns are added, so the add calls
            // below always have a table to alter.
            Transferencias transferencias = new Transferencias();
            transferencias.createTable();
            transferencias.createTableFixa();

            transferencias.addTextColumn("document_id");
            transferencias.addTextColumn("sync");
            transferencias.addTextColumn("ef_inicio_dia");
            transferencias.addTextColumn("contabilizada");
            transferencias.addTextColumn("descricao");
            transferencias.addTextColumn("drive_id_photo");
            transferencias.addTextColumn("path_photo");
            transferencias.addTextColumn("recorrencia");
            transferencias.addTextColumn("ef_auto");
            transferencias.addTextColumn("obs");

            transferencias.addDateColumn("data_update");
            transferencias.addDateColumn("data_exclusao");

            transferencias.addNumberColumn("idorigem");
            transferencias.addNumberColumn("id_desp_encargos");
            transferencias.addNumberColumn("intervalo");
            transferencias.addNumberColumn("numparcela");
            transferencias.addNumberColumn("numparcelas");
            transferencias.addNumberColumn("profile_id");

            // One index is created over the descricao and obs columns together.
            transferencias.createIndex("descricao", "obs");

            // Clears photo references whose value starts with the literal prefix 'DriveId'.
            // SQLite's LIKE ignores ASCII case by default, so a value starting with 'driveid' is
            // cleared as well.
            transferencias.executeCommand(false, "update transferencias set drive_id_photo = null where drive_id_photo LIKE 'DriveId%'");
            resourcesToRelease.add(transferencias);


            // This repeats the 40 sent after the suggestions table, so the progress value does not
            // move between those two sections.
            notifyProgress(40);

            // The accounts helper adds columns only; no createTable call is made for this table
            // here.
            Contas contas = new Contas();
            contas.addTextColumn("document_id");
            contas.addTextColumn("sync");
            contas.addNumberColumn("image_id");
            contas.addTextColumn("exibir_resumo");
            contas.addTextColumn("padrao_importacao");
            contas.addTextColumn("dados_adicionais");
            contas.addNumberColumn("sequence");
            contas.addNumberColumn("profile_id");
            // Renames one fixed account description to another; rows with any other description
            // are left alone.
            contas.executeCommand(false, "update conta set descricao = 'Nu invest' WHERE descricao = 'Easynvest'");
            resourcesToRelease.add(contas);


            // Adds two numeric balance columns to the table handled by ContaSaldoV2.
            ContaSaldoV2 contasSaldos = new ContaSaldoV2();
            contasSaldos.addNumberColumn("si_custom");
            contasSaldos.addNumberColumn("cheque_especial");
            resourcesToRelease.add(contasSaldos);

            notifyProgress(50);

            FirebaseCrashlytics.getInstance().log("Atualizando tabela de despesas ...");
            // The despesas helper covers both the gasto and gsf tables: the SQL below updates each
            // by name, and the updateGsfField calls pair each field with a DbType.
            Despesas despesas = new Despesas();
            despesas.addTextColumn("document_id");
            despesas.addTextColumn("sync");
            despesas.updateGsfField("data_pagamento", DbType.DATETIME);
            despesas.updateGsfField("data_efetivacao", DbType.DATETIME);
            despesas.updateGsfField("id_cartao_credito", DbType.NUMBER);
            despesas.updateGsfField("contabilizar", DbType.TEXT);
            despesas.updateGsfField("excluido_mes", DbType.TEXT);
            despesas.updateGsfField("juros", DbType.NUMBER);
            despesas.updateGsfField("dia_venc", DbType.NUMBER);
            despesas.updateGsfField("drive_id_photo", DbType.TEXT);
            despesas.updateGsfField("path_photo", DbType.TEXT);
            despesas.addTextColumn("ef_inicio_dia");
            despesas.addNumberColumn("sms");
            despesas.addNumberColumn("juros");
            despesas.addNumberColumn("id_subcategoria");
            despesas.addNumberColumn("idcategoria");
            despesas.addNumberColumn("id_cartao_credito");
            despesas.addNumberColumn("id_despesa_estornada");
            despesas.addNumberColumn("parc_inicial");
            despesas.addNumberColumn("intervalo");
            despesas.addNumberColumn("id_orig_parcial");
            despesas.addNumberColumn("profile_id");
            despesas.addDateColumn("data_pagamento");
            despesas.addDateColumn("data_efetivacao");
            despesas.addDateColumn("data_update");
            despesas.addDateColumn("dt_orig_parcial");
            despesas.addDateColumn("data_exclusao");
            despesas.addTextColumn("latitude");
            despesas.addTextColumn("longitude");
            despesas.addTextColumn("considerar_estatistica");
            despesas.addTextColumn("contabilizar");
            despesas.addTextColumn("ef_auto");
            despesas.addTextColumn("somar_total");
            despesas.addTextColumn("dados_fatura");
            despesas.addTextColumn("drive_id_photo");
            despesas.addTextColumn("path_photo");
            despesas.addTextColumn("automatica");
            despesas.addTextColumn("economia_mensal");
            despesas.addTextColumn("local");
            despesas.addTextColumn("place_id");
            despesas.addTextColumn("cupom_url");
            despesas.addTextColumn("adiantamento_fatura");
            despesas.addTextColumn("limite_cartao");
            despesas.addNumberColumn("id_vinculo");

            // Strips every 'Pag*' marker, then any remaining asterisks, then surrounding spaces
            // from obs. For example, "Pag* Loja*" becomes " Loja*", then " Loja", then "Loja". It
            // runs on every row, including those whose obs has no marker, and a NULL obs stays
            // NULL.
            despesas.executeCommand(false, "UPDATE gasto SET obs = trim(replace(replace(obs, 'Pag*', ''), '*', ''))");
            despesas.executeCommand(false, "update gasto set drive_id_photo = null where drive_id_photo LIKE 'DriveId%'");
            // Rows with status 'pd' lose their payment date in both gsf and gasto before the 'pg'
            // rows are adjusted.
            despesas.executeCommand(false, "update gsf set data_pagamento  = null where status = 'pd'");
            despesas.executeCommand(false, "update gasto set data_pagamento = null where status = 'pd'");
            // For gsf rows with status 'pg', the payment date is replaced by the row's own date
            // when the two fall in different months. For example, a date late in one month with a
            // payment early in the next month gets the payment moved to the date. A NULL
            // data_pagamento gives a NULL comparison, so those rows are not changed.
            despesas.executeCommand(false, "update gsf set data_pagamento = data where status = 'pg' and date(data_pagamento, 'start of month') != date(data, 'start of month')");
            resourcesToRelease.add(despesas);

            notifyProgress(60);

            FirebaseCrashlytics.getInstance().log("Atualizando tabela de receitas ...");
            // Income columns are added in three groups, text then number then date, before the
            // existeNaTabela checks and the data fixes.
            Receitas receitas = new Receitas();
            receitas.addTextColumn("document_id");
            receitas.addTextColumn("sync");
            receitas.addTextColumn("ef_inicio_dia");
            receitas.addTextColumn("local");
            receitas.addTextColumn("somar_total");
            receitas.addTextColumn("considerar_estatistica");
            receitas.addTextColumn("obs");
            receitas.addTextColumn("recebido");
            receitas.addTextColumn("ef_auto");
            receitas.addTextColumn("recorrencia");
            receitas.addTextColumn("economia_mensal");
            receitas.addTextColumn("path_photo");
            receitas.addTextColumn("drive_id_photo");

            receitas.addNumberColumn("id_categoria");
            receitas.addNumberColumn("id_subcategoria");
            receitas.addNumberColumn("intervalo");
            receitas.addNumberColumn("numparcela");
            receitas.addNumberColumn("numparcelas");
            receitas.addNumberColumn("idorigem");
            receitas.addNumberColumn("id_orig_parcial");
            receitas.addNumberColumn("profile_id");

            receitas.addDateColumn("data_update");
            receitas.addDateColumn("data_exclusao");
            receitas.addDateColumn("data_lanc");
            receitas.addDateColumn("data_recebimento");
            receitas.addDateColumn("data_efetivacao");
            receitas.addDateColumn("dt_orig_parcial");

            // Each existeNaTabela call passes a column name with its DbType, the same pairing the
            // despesas helper uses with updateGsfField.
            receitas.existeNaTabela("data_recebimento", DbType.DATETIME);
            receitas.existeNaTabela("data_efetivacao", DbType.DATETIME);
            receitas.existeNaTabela("obs", DbType.TEXT);
            receitas.existeNaTabela("recebido", DbType.TEXT);
            receitas.existeNaTabela("id_conta", DbType.NUMBER);
            receitas.existeNaTabela("dia_venc", DbType.NUMBER);
            receitas.existeNaTabela("drive_id_photo", DbType.TEXT);
            receitas.existeNaTabela("path_photo", DbType.TEXT);

            // Rows whose idorigem is 0 take their own id, so each of these records points to
            // itself as its origin.
            receitas.executeCommand(false, "update depositos set idorigem = id where idorigem = 0");
            receitas.executeCommand(false, "update depositos set drive_id_photo = null where drive_id_photo LIKE 'DriveId%'");
            // Entries marked recebido = 'N' lose their receipt date in both income tables, the
            // same treatment that unpaid expenses get.
            receitas.executeCommand(false, "update deposito_mensal set data_recebimento = null where recebido = 'N'");
            receitas.executeCommand(false, "update depositos set data_recebimento = null where recebido = 'N'");

            // For deposito_mensal rows marked 'S', the receipt date is moved to the row's date
            // when the two fall in different months. Rows with a NULL receipt date do not match,
            // because the month comparison yields NULL.
            receitas.executeCommand(false, "update deposito_mensal set data_recebimento = data " +
                            "where recebido = 'S' and date(data_recebimento, 'start of month') != date(data, 'start of month')"
            );

            resourcesToRelease.add(receitas);

            notifyProgress(70);

            // Account-category columns are added before the backfill and the empty-table check,
            // because both of them read or write this table.
            CategoriasConta contasType = new CategoriasConta();
            contasType.addTextColumn("document_id");
            contasType.addTextColumn("sync");
            contasType.addNumberColumn("rate");
            contasType.addTextColumn("not_dash");
            contasType.addTextColumn("not_resume");
            contasType.addTextColumn("not_balance");
            contasType.addNumberColumn("icon_id");
            contasType.addNumberColumn("profile_id");

            // The backfill runs before the empty check, so it only touches rows that already
            // existed. Rows created by the seeding below receive the profile id from the seeding
            // call itself.
            if (profilesCreated){
                int profileId = ProfileManager.getInstance().getCurrentProfileId();
                assignProfileId(profiles, "conta", profileId);
                assignProfileId(profiles, "tipos_ganho", profileId);
            }

            // Seeding happens only when the table has no rows at all. Passing true makes
            // createDefaultAccountCategories ignore its TIPOS_PADRAO preference, so seeding runs
            // even if that flag was set earlier.
            if (contasType.isTableEmpty()){
                createDefaultAccountCategories(ProfileManager.getInstance().getCurrentProfileId(), true);
            }

            resourcesToRelease.add(contasType);

            FirebaseCrashlytics.getInstance().log("Criando nova tabela de categorias de despesas ...");

            // The fully qualified name is needed because the simple name CategoriasDespesa is
            // imported from the bll package, which is a different class used by
            // createDefaultExpenseCategories.
            cicero.minhasfinancas.dal.CategoriasDespesa categoriasDespesa = new cicero.minhasfinancas.dal.CategoriasDespesa();
            categoriasDespesa.addTextColumn("document_id");
            categoriasDespesa.addTextColumn("sync");
            categoriasDespesa.addNumberColumn("rate");
            categoriasDespesa.addNumberColumn("icon_id");
            categoriasDespesa.addNumberColumn("profile_id");
            categoriasDespesa.addTextColumn("not_dash");
            categoriasDespesa.addTextColumn("orcamento");
            categoriasDespesa.addTextColumn("not_resume");
            categoriasDespesa.addTextColumn("not_balance");
            categoriasDespesa.addDateColumn("data_exclusao");
            resourcesToRelease.add(categoriasDespesa);

            SubcategoriasDespesas subcategoriasDespesas = new SubcategoriasDespesas();
            subcategoriasDespesas.addTextColumn("document_id");
            subcategoriasDespesas.addTextColumn("sync");
            subcategoriasDespesas.addNumberColumn("rate");
            subcategoriasDespesas.addNumberColumn("profile_id");
            subcategoriasDespesas.addNumberColumn("icon_id");
            subcategoriasDespesas.addTextColumn("orcamento");
            subcategoriasDespesas.addDateColumn("data_exclusao");
            resourcesToRelease.add(subcategoriasDespesas);

            // Both expense category tables are backfilled before the empty check, matching the
            // order used for accounts.
            if (profilesCreated){
                int profileId = ProfileManager.getInstance().getCurrentProfileId();
                assignProfileId(profiles,"cat_despesas", profileId);
                assignProfileId(profiles,"subcat_despesas", profileId);
            }

            // An empty expense-category table triggers the full default set, with the SAVE_CAT
            // guard bypassed. That method sends its own progress broadcasts while this upgrade is
            // running.
            if (categoriasDespesa.isTableEmpty()){
                createDefaultExpenseCategories(ProfileManager.getInstance().getCurrentProfileId(), true);
            }

            CategoriasReceita categoriasReceitas = new CategoriasReceita();
            categoriasReceitas.addTextColumn("document_id");
            categoriasReceitas.addTextColumn("sync");
            categoriasReceitas.addNumberColumn("icon_id");
            categoriasReceitas.addNumberColumn("profile_id");
            categoriasReceitas.addNumberColumn("rate");
            categoriasReceitas.addTextColumn("orcamento");
            categoriasReceitas.addTextColumn("not_resume");
            categoriasReceitas.addTextColumn("not_dash");
            categoriasReceitas.addDateColumn("data_exclusao");
            resourcesToRelease.add(categoriasReceitas);

            SubcategoriasReceitas subcategoriasReceitas = new SubcategoriasReceitas();
            subcategoriasReceitas.addTextColumn("document_id");
            subcategoriasReceitas.addTextColumn("sync");
            subcategoriasReceitas.addNumberColumn("icon_id");
            subcategoriasReceitas.addNumberColumn("profile_id");
            subcategoriasReceitas.addNumberColumn("rate");
            subcategoriasReceitas.addTextColumn("orcamento");
            subcategoriasReceitas.addDateColumn("data_exclusao");
            resourcesToRelease.add(subcategoriasReceitas);

            // Income categories and subcategories receive the current profile id before the empty
            // check, the same order used for expenses.
            if (profilesCreated){
                int profileId = ProfileManager.getInstance().getCurrentProfileId();
                assignProfileId(profiles,"cat_deposito", profileId);
                assignProfileId(profiles,"subcat_receitas", profileId);
            }

            // With true passed, createDefaultIncomeCategories ignores its CAT_RECEITAS_CREATED
            // guard whenever the income-category table is empty.
            if (categoriasReceitas.isTableEmpty()){
                createDefaultIncomeCategories(ProfileManager.getInstance().getCurrentProfileId(), true);
            }

            notifyProgress(80);

            CategoriasDespesaValores categoriasDespesaValores = new CategoriasDespesaValores();
            // When createOrValidateTable returns true, the INVERTER_MARCACAO_CATEGORIAS preference
            // is set to false. This write goes through the Prefs library directly rather than
            // through PrefsDefault, which the other flags in this class use.
            if (categoriasDespesaValores.createOrValidateTable()){
                Prefs.putBoolean("INVERTER_MARCACAO_CATEGORIAS", false);
            }
            // Six indexes are requested, covering single-column and multi-column lookups on
            // category, subcategory, expense and obs.
            categoriasDespesaValores.createIndex("id_categoria");
            categoriasDespesaValores.createIndex("obs");
            categoriasDespesaValores.createIndex("id_despesa", "id_categoria");
            categoriasDespesaValores.createIndex("id_despesa", "id_categoria", "id_subcategoria");
            categoriasDespesaValores.createIndex("id_categoria", "id_subcategoria");
            categoriasDespesaValores.createIndex("id_categoria", "id_subcategoria", "obs");
            resourcesToRelease.add(categoriasDespesaValores);

            // The goal tables are created before any columns are added. The addDepositoColumn
            // calls target the goal deposit table, each with an explicit DbType.
            Sonhos sonhos = new Sonhos();
            sonhos.createTables();
            sonhos.addTextColumn("document_id");
            sonhos.addTextColumn("sync");
            sonhos.addNumberColumn("icon_id");
            sonhos.addNumberColumn("profile_id");
            sonhos.addNumberColumn("color");
            sonhos.addDepositoColumn("obs", DbType.TEXT);
            sonhos.addDepositoColumn("document_id", DbType.TEXT);
            sonhos.addDepositoColumn("sonho_document_id", DbType.TEXT);
            sonhos.addDepositoColumn("sync", DbType.TEXT);
            resourcesToRelease.add(sonhos);

            CartoesCredito cartoesCredito = new CartoesCredito();
            // The existsMes calls pass a column name and DbType in the same way as existeNaTabela
            // does for income.
            cartoesCredito.existsMes("fatura_paga", DbType.TEXT);
            cartoesCredito.existsMes("conta_vinculada", DbType.TEXT);
            cartoesCredito.existsMes("attach_drive_id", DbType.TEXT);
            cartoesCredito.existsMes("attach_path", DbType.TEXT);
            cartoesCredito.addTextColumn("document_id");
            cartoesCredito.addTextColumn("sync");
            cartoesCredito.addTextColumn("padrao");
            cartoesCredito.addTextColumn("conta_vinculada");
            cartoesCredito.addTextColumn("fechamento_dias_uteis");
            cartoesCredito.addTextColumn("text_alt");
            cartoesCredito.addNumberColumn("profile_id");
            cartoesCredito.addNumberColumn("sequence");
            cartoesCredito.addNumberColumn("dias_fechamento");
            cartoesCredito.createIndex("id_conta");
            // deleteMes is called with two column names after the id_conta index is requested on
            // the card table.
            cartoesCredito.deleteMes("id_conta");
            cartoesCredito.deleteMes("id_cartao");
            // updateNubankTipo runs only when addTextColumn("tipo") returns true.
            if (cartoesCredito.addTextColumn("tipo")){
                cartoesCredito.updateNubankTipo();
            }
            resourcesToRelease.add(cartoesCredito);

            Orcamentos orcamentos = new Orcamentos();
            orcamentos.addTextColumn("document_id");
            orcamentos.addTextColumn("sync");
            orcamentos.addDateColumn("data_criacao");
            orcamentos.addTextColumn("somar_sub");
            orcamentos.addNumberColumn("dias");
            orcamentos.addNumberColumn("profile_id");
            orcamentos.addNumberColumn("perc_alerta");
            orcamentos.addDateColumn("data_exclusao");
            // Budgets with idcategoria -1, the general budgets, get their deletion date cleared
            // here, before any duplicate handling.
            orcamentos.executeCommand(false, "UPDATE orcamentos SET data_exclusao = null WHERE idcategoria = -1");
            // This cleanup block runs only when addNumberColumn("idsubcategoria") returns true.
            if (orcamentos.addNumberColumn("idsubcategoria")){

                // Deletes category budgets whose category id no longer exists in the matching
                // category table. General budgets, with idcategoria -1, are kept because the first
                // condition excludes them.
                orcamentos.executeCommand(false, "delete from orcamentos where tipo = 'DESPESA' " +
                                        "and idcategoria != -1 " +
                                        "and idcategoria not in (select id from cat_despesas);");

                orcamentos.executeCommand(false, "delete from orcamentos where tipo = 'RECEITA' " +
                                        "and idcategoria != -1 " +
                                        "and idcategoria not in (select id from cat_deposito);");

                // Also deletes budgets whose category has its orcamento column set to 'N'.
                orcamentos.executeCommand(false, "delete from orcamentos where tipo = 'DESPESA' " +
                                        "and idcategoria in (select id from cat_despesas where orcamento = 'N');");

                orcamentos.executeCommand(false, "delete from orcamentos where tipo = 'RECEITA' " +
                        "and idcategoria in (select id from cat_deposito where orcamento = 'N');");
            }

            orcamentos.addTextColumn("exibir_resumo");
            orcamentos.addTextColumn("notify_over");
            orcamentos.addTextColumn("nao_somadas");
            orcamentos.createIndex("tipo");

            if (profilesCreated){
                int profileId = ProfileManager.getInstance().getCurrentProfileId();
                assignProfileId(profiles, "orcamentos", profileId);
            }

            // Creates the general income and expense budgets for the current profile if they are
            // missing. It runs after the profile backfill so that the existence check sees the
            // backfilled profile ids.
            insertGeneralBudgets(ProfileManager.getInstance().getCurrentProfileId(), orcamentos);

            // Orphaned subcategory budgets are removed only after all the category-level cleanup
            // above.
            orcamentos.deleteOrphanSubcategoryBudgets();

            // Mantém apenas um orçamento geral de cada tipo para o mês atual.
            FiltroOrcamento filtroOrcamento = new FiltroOrcamento();
            filtroOrcamento.setGeneralOnly(true);
            // The window runs from the first day of the current month to that month's last day; in
            // a 30-day month, that is day 1 to day 30.
            filtroOrcamento.setStartDate(LocalDate.now().withDayOfMonth(1).toDate());
            filtroOrcamento.setEndDate(DateUtils.lastDayOfMonthDate(filtroOrcamento.getStartDate()).toDate());
            filtroOrcamento.setTipo(Orcamento.Tipo.DESPESA);
            List<Orcamento> orcamentoList = orcamentos.listByFilter(filtroOrcamento);
            int size = orcamentoList.size();
            if (size > 1){
                // Keeps the first budget the filter returns and deletes the rest one by one. For
                // example, with three results, the entries at positions 1 and 2 are deleted and
                // position 0 stays. Which one survives depends on the order listByFilter uses.
                for (int i = 1; i < size; i++){
                    orcamentos.executeCommand(false, "DELETE FROM orcamentos WHERE id = " + orcamentoList.get(i).getId());
                }
            }

            // The same filter object is reused with only the type changed, so the income pass uses
            // the same dates and general-only setting.
            filtroOrcamento.setTipo(Orcamento.Tipo.RECEITA);
            orcamentoList = orcamentos.listByFilter(filtroOrcamento);
            size = orcamentoList.size();
            if (size > 1){
                for (int i = 1; i < size; i++){
                    orcamentos.executeCommand(false, "DELETE FROM orcamentos WHERE id = " + orcamentoList.get(i).getId());
                }
            }
            resourcesToRelease.add(orcamentos);

            FiltrosRelatorios filtrosRelatorios = new FiltrosRelatorios();
            // The link tables are created before the main filter table, and then the columns are
            // added.
            filtrosRelatorios.createLinkTables();
            filtrosRelatorios.createTable();
            filtrosRelatorios.addTextColumn("document_id");
            filtrosRelatorios.addTextColumn("sync");
            filtrosRelatorios.addTextColumn("order_index");
            filtrosRelatorios.addTextColumn("status");
            filtrosRelatorios.addNumberColumn("profile_id");
            resourcesToRelease.add(filtrosRelatorios);

            // The default expense category of the current profile acts as a marker. If its icon id
            // is negative or above 1000, the old icon ids are assumed to still be in place and
            // migrateIconIds runs. For example, 1006 triggers the migration, while 451 or exactly
            // 1000 does not. A missing default category skips the migration.
            CategoriaBase categoriaNaoDefinida = categoriasDespesa.findDefault(ProfileManager.getInstance().getCurrentProfileId());
            if (categoriaNaoDefinida != null && (categoriaNaoDefinida.getIconId() < 0 || categoriaNaoDefinida.getIconId() > 1000)){
                notifyProgress(90);
                migrateIconIds();
            }

            // These tables get profile_id last, after their other schema changes. Every table
            // passed here also got a profile_id column from its helper or from the
            // addIntegerColumnTo call inside assignProfileId.
            if (profilesCreated){
                int profileId = ProfileManager.getInstance().getCurrentProfileId();
                assignProfileId(profiles, "cartao_credito", profileId);
                assignProfileId(profiles, "depositos", profileId);
                assignProfileId(profiles, "filtros", profileId);
                assignProfileId(profiles, "gasto", profileId);
                assignProfileId(profiles, "sonhos", profileId);
                assignProfileId(profiles, "sug_del", profileId);
                assignProfileId(profiles, "transferencias", profileId);
            }


            // The completion flag is written only here, after every step above has succeeded. Any
            // exception before this point leaves it false, so the whole upgrade runs again on the
            // next check.
            PrefsDefault.putBoolean("VERSAO_BD_V_5.2.3", true);
            notifyProgress(100);
            FirebaseCrashlytics.getInstance().log("ATUALIZA\u00c7\u00c3O CONCLU\u00cdDA!");

            return true;

        } catch (Exception ex){
            // The exception is recorded in Crashlytics and then rethrown unchanged, so callers of
            // updateDatabase and updateDatabaseIfNeeded see the failure.
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;

        } finally {
            // Runs on both success and failure: the flag is cleared, each collected helper is
            // disposed, and the database is marked ready again, even if the upgrade stopped
            // part-way.
            updating = false;
            for (Disposable disposable : resourcesToRelease){
                disposable.dispose();
            }

            resourcesToRelease.clear();

            App.getInstance().setDatabaseReady(true);
        }

    }

    /**
     * Adds a general budget, one with category -1, for income and another for expenses, each only
     * when existsCategoryBudget reports none for this profile. The caller owns the orcamentos
     * helper and is responsible for disposing it.
     */
    @WorkerThread
    public static void insertGeneralBudgets(int profileId, Orcamentos orcamentos){

        // The somar_total updates below change every row in their table regardless of profile, so
        // they run only when the target profile is the one currently active.
        boolean isCurrentProfile = profileId == ProfileManager.getInstance().getCurrentProfileId();
        if (!orcamentos.existsCategoryBudget(profileId, Orcamento.Tipo.RECEITA, -1)){
            Orcamento orcamento = new Orcamento();
            orcamento.setIdCategoria(-1);
            orcamento.setColor(UIUtils.getColor(R.color.receitaColor));
            orcamento.setTipo(Orcamento.Tipo.RECEITA);
            orcamento.setDescricao(UIUtils.getString(R.string.orcamento_geral));
            orcamento.setProfileId(profileId);

            orcamentos.saveOrcamento(orcamento);

            // Only after a new general income budget is created, each deposit row copies
            // somartotal from the account whose id equals its idganho. A deposit with no matching
            // account gets NULL from the subquery.
            if (isCurrentProfile){
                orcamentos.executeCommand(
                        false,
                        "update depositos set somar_total = (select somartotal from conta where id = idganho)"
                );
            }

        }

        if (!orcamentos.existsCategoryBudget(profileId, Orcamento.Tipo.DESPESA, -1)){
            Orcamento orcamento = new Orcamento();
            orcamento.setIdCategoria(-1);
            orcamento.setColor(UIUtils.getColor(R.color.gastosColor));
            orcamento.setTipo(Orcamento.Tipo.DESPESA);
            orcamento.setDescricao(UIUtils.getString(R.string.orcamento_geral));
            orcamento.setProfileId(profileId);

            orcamentos.saveOrcamento(orcamento);

            // The same copy for expense rows uses idganhodescontar as the account link. It runs
            // only when the general expense budget was just created for the active profile.
            if (isCurrentProfile){
                orcamentos.executeCommand(
                        false,
                        "update gasto set somar_total = (select somartotal from conta where id = idganhodescontar)"
                );
            }
        }

    }

    /**
     * When deleteOldValues is true, the TIPOS_PADRAO preference is ignored and the default account
     * categories are created again. When it is false, a set flag stops the method before any work.
     * The flag is stored before the insert runs.
     */
    @WorkerThread
    public static void createDefaultAccountCategories(int profileId, boolean deleteOldValues){
        boolean defaultCategoriesCreated = PrefsDefault.getBoolean("TIPOS_PADRAO", false);
        if (defaultCategoriesCreated && !deleteOldValues) return;

        PrefsDefault.putBoolean("TIPOS_PADRAO", true);

        CategoriasConta tiposGanho = new CategoriasConta();
        tiposGanho.createDefaultCategorias(App.getInstance(), profileId);
        tiposGanho.dispose();
    }

    /**
     * Seeds the default income categories and then makes sure each category, including an "outros"
     * category, has a grey "outros" subcategory. Income rows of each category are then passed to
     * atualizarSubcategoriaPorCategoria with that subcategory's id. The CAT_RECEITAS_CREATED flag
     * is written only at the end, after every helper is disposed.
     */
    @WorkerThread
    public static void createDefaultIncomeCategories(int profileId, boolean deleteOldValues){
        boolean defaultCategoriesCreated = PrefsDefault.getBoolean("CAT_RECEITAS_CREATED", false);
        if (defaultCategoriesCreated && !deleteOldValues) return;

        SubcategoriasReceitas subcategoriasReceitas = new SubcategoriasReceitas();
        CategoriasReceita categoriasReceita = new CategoriasReceita();
        Receitas receitas = new Receitas();

        String label = UIUtils.getString(R.string.outros);
        final int color = App.getInstance().getResources().getColor(R.color.grey_600);
        SubcategoriaReceita outros;

        // The categories must be created before listByProfileId, because the loop below reads them
        // back to find their ids.
        categoriasReceita.createDefaultCategories(profileId);

        List<CategoriaReceita> categoriasReceitaList = categoriasReceita.listByProfileId(profileId);
        for (CategoriaReceita categoria: categoriasReceitaList){
            // An existing default subcategory is reused. A new one is inserted only when none is
            // found, and its getId is read right after insertSubcategoria, so the insert must
            // leave the new id on the object.
            outros = subcategoriasReceitas.findDefaultSubcategoria(categoria.getId());
            if (outros == null){
                outros = new SubcategoriaReceita();
                outros.setCategoryId(categoria.getId());
                outros.setCor(color);
                outros.setNome(label);
                outros.setProfileId(profileId);
                subcategoriasReceitas.insertSubcategoria(outros);
            }

            receitas.atualizarSubcategoriaPorCategoria(categoria.getId(), outros.getId());
        }

        // A null result is handled by inserting a grey "outros" category for the profile; its id
        // is then used for the matching subcategory lookup.
        CategoriaReceita outrosCategory = categoriasReceita.findOrCreateOthers(profileId);
        if (outrosCategory == null){
            outrosCategory = new CategoriaReceita();
            outrosCategory.setCor(UIUtils.getColor(R.color.grey_600));
            outrosCategory.setNome(label);
            outrosCategory.setProfileId(profileId);
            categoriasReceita.insert(outrosCategory);
        }

        outros = subcategoriasReceitas.findDefaultSubcategoria(outrosCategory.getId());
        if (outros == null){
            outros = new SubcategoriaReceita();
            outros.setCategoryId(outrosCategory.getId());
            outros.setCor(color);
            outros.setNome(label);
            outros.setProfileId(profileId);
            subcategoriasReceitas.insertSubcategoria(outros);
        }

        // The "outros" category gets the same subcategory assignment as the categories in the
        // loop.
        receitas.atualizarSubcategoriaPorCategoria(outrosCategory.getId(), outros.getId());

        subcategoriasReceitas.dispose();
        categoriasReceita.dispose();
        receitas.dispose();

        PrefsDefault.putBoolean("CAT_RECEITAS_CREATED", true);

    }

    /**
     * Wraps insertGeneralBudgets with its own Orcamentos helper, which is disposed right after.
     * This is for callers outside the upgrade that have no helper open.
     */
    @WorkerThread
    public static void createGeneralBudgets(int profileId){
        Orcamentos orcamentos = new Orcamentos();
        insertGeneralBudgets(profileId, orcamentos);
        orcamentos.dispose();
    }

    /**
     * Inserts a fixed set of default expense categories, each followed by a grey "outros"
     * subcategory and then its named subcategories, all for profileId. Progress broadcasts from 10
     * to 80 come before the first eight categories, and 90 comes at the end. When called from
     * updateDatabase, listeners see 70, then this sequence under its own message, then 80.
     */
    @WorkerThread
    public static void createDefaultExpenseCategories(int profileId, boolean deleteOldValues){

        boolean defaultCategoriesCreated = PrefsDefault.getBoolean("SAVE_CAT", false);
        if (!deleteOldValues && defaultCategoriesCreated) return;

        // The SAVE_CAT flag is stored before any category is inserted.
        PrefsDefault.putBoolean("SAVE_CAT", true);

        // This is the bll CategoriasDespesa, unlike the dal class used in updateDatabase, and it
        // is released through disposeDataAccess at the end.
        CategoriasDespesa categoryHelper = new CategoriasDespesa();

        String otherLabel = UIUtils.getString(R.string.outros);

        BroadcastManager.getInstance().sendProgress(
                App.getInstance().getString(R.string.salvando_categorias_padrao),
                10);
        SubcategoriasDespesas subCategoryHelper = new SubcategoriasDespesas();

        //Outros
        CategoriaDespesa outrosCategory =  new CategoriaDespesa();
        outrosCategory.setNome(otherLabel);
        outrosCategory.setIconId(667);
        outrosCategory.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
        outrosCategory.setProfileId(profileId);
        // Each subcategory below reads its parent's getId right after insertCategoria, so the
        // insert must leave the new row id on the category object.
        categoryHelper.insertCategoria(outrosCategory);

        SubcategoriaDespesa outrosSubcategory = new SubcategoriaDespesa();
        outrosSubcategory.setCategoryId(outrosCategory.getId());
        outrosSubcategory.setIconId(667);
        outrosSubcategory.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
        outrosSubcategory.setNome(otherLabel);
        outrosSubcategory.setProfileId(profileId);

        // Only this first "outros" subcategory checks existsOutros before inserting; the "outros"
        // subcategories of the other categories are inserted without a check.
        if (!subCategoryHelper.existsOutros(outrosCategory.getId())){
            subCategoryHelper.insertSubcategoria(outrosSubcategory);
        }

        //Comida
        BroadcastManager.getInstance().sendProgress(
                App.getInstance().getString(R.string.salvando_categorias_padrao),
                20);
        CategoriaDespesa comidaCategory =  new CategoriaDespesa();
        comidaCategory.setNome(App.getInstance().getString(R.string.comida));
        comidaCategory.setIconId(451);
        comidaCategory.setCor(App.getInstance().getResources().getColor(R.color.brown_400));
        comidaCategory.setProfileId(profileId);
        categoryHelper.insertCategoria(comidaCategory);

        // Each category follows the same pattern: an "outros" subcategory with icon 667 and
        // grey_600 first, then the named subcategories with their own colors and icons.
        SubcategoriaDespesa subcategory = new SubcategoriaDespesa();
        subcategory.setIconId(667);
        subcategory.setCategoryId(comidaCategory.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
        subcategory.setNome(otherLabel);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(comidaCategory.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.yellow_600));
        subcategory.setIconId(428);
        subcategory.setNome(App.getInstance().getString(R.string.almoco));
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(comidaCategory.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.teal_500));
        subcategory.setIconId(430);
        subcategory.setNome(App.getInstance().getString(R.string.lanche));
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(comidaCategory.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.green_600));
        subcategory.setIconId(435);
        subcategory.setNome(App.getInstance().getString(R.string.trabalho));
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        //Carro
        BroadcastManager.getInstance().sendProgress(
                App.getInstance().getString(R.string.salvando_categorias_padrao),
                30);
        CategoriaDespesa carroCategory =  new CategoriaDespesa();
        carroCategory.setNome(App.getInstance().getString(R.string.carro));
        carroCategory.setIconId(391);
        carroCategory.setCor(App.getInstance().getResources().getColor(R.color.blue_500));
        carroCategory.setProfileId(profileId);
        categoryHelper.insertCategoria(carroCategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(carroCategory.getId());
        subcategory.setIconId(667);
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
        subcategory.setNome(otherLabel);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(carroCategory.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.orange_400));
        subcategory.setIconId(791);
        subcategory.setNome(App.getInstance().getString(R.string.manutencao));
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(carroCategory.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.purple_400));
        subcategory.setIconId(349);
        subcategory.setNome(App.getInstance().getString(R.string.combustivel));
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(carroCategory.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.teal_400));
        subcategory.setIconId(357);
        subcategory.setNome(App.getInstance().getResources().getString(R.string.estacionamento));
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        //Moradia
        BroadcastManager.getInstance().sendProgress(
                App.getInstance().getString(R.string.salvando_categorias_padrao),
                40);
        CategoriaDespesa moradiaCategory =  new CategoriaDespesa();
        moradiaCategory.setNome(App.getInstance().getString(R.string.moradia));
        moradiaCategory.setIconId(471);
        moradiaCategory.setCor(App.getInstance().getResources().getColor(R.color.dark_purple_400));
        moradiaCategory.setProfileId(profileId);
        categoryHelper.insertCategoria(moradiaCategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setIconId(667);
        subcategory.setCategoryId(moradiaCategory.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
        subcategory.setNome(otherLabel);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(moradiaCategory.getId());
        subcategory.setIconId(809);
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.light_blue_600));
        subcategory.setNome(App.getInstance().getString(R.string.fixas));
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(moradiaCategory.getId());
        subcategory.setIconId(29);
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.indigo_500));
        subcategory.setNome(App.getInstance().getString(R.string.filhos));
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(moradiaCategory.getId());
        subcategory.setIconId(610);
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.teal_400));
        subcategory.setNome(App.getInstance().getString(R.string.animais_estimacao));
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        //Educação
        BroadcastManager.getInstance().sendProgress(
                App.getInstance().getString(R.string.salvando_categorias_padrao),
                50);
        CategoriaDespesa educacaoCategory =  new CategoriaDespesa();
        educacaoCategory.setNome(App.getInstance().getString(R.string.escola));
        educacaoCategory.setIconId(64);
        educacaoCategory.setCor(App.getInstance().getResources().getColor(R.color.teal_600));
        educacaoCategory.setProfileId(profileId);
        categoryHelper.insertCategoria(educacaoCategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setIconId(667);
        subcategory.setCategoryId(educacaoCategory.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
        subcategory.setNome(otherLabel);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(educacaoCategory.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.cyan_500));
        subcategory.setNome(App.getInstance().getString(R.string.xerox));
        subcategory.setIconId(211);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(educacaoCategory.getId());
        subcategory.setIconId(683);
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.brown_500));
        subcategory.setNome(App.getInstance().getString(R.string.taxas));
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        //Lazer
        BroadcastManager.getInstance().sendProgress(
                App.getInstance().getString(R.string.salvando_categorias_padrao),
                60);
        CategoriaDespesa lazerCategory =  new CategoriaDespesa();
        lazerCategory.setNome(App.getInstance().getString(R.string.lazer));
        lazerCategory.setIconId(517);
        lazerCategory.setCor(App.getInstance().getResources().getColor(R.color.indigo_500));
        lazerCategory.setProfileId(profileId);
        categoryHelper.insertCategoria(lazerCategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(lazerCategory.getId());
        subcategory.setIconId(667);
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
        subcategory.setNome(otherLabel);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(lazerCategory.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.dark_purple_400));
        subcategory.setNome(App.getInstance().getString(R.string.cinema));
        subcategory.setIconId(595);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(lazerCategory.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.brown_400));
        subcategory.setNome(App.getInstance().getString(R.string.parque));
        subcategory.setIconId(628);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(lazerCategory.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.blue_400));
        subcategory.setNome(App.getInstance().getString(R.string.teatro));
        subcategory.setIconId(584);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(lazerCategory.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.green_400));
        subcategory.setNome(App.getInstance().getString(R.string.viagens));
        subcategory.setIconId(376);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        //Vestuário
        BroadcastManager.getInstance().sendProgress(
                App.getInstance().getString(R.string.salvando_categorias_padrao),
                70);
        CategoriaDespesa tiposVestuarioCompras = new CategoriaDespesa();
        tiposVestuarioCompras.setNome(App.getInstance().getString(R.string.vestuario));
        // This is the only color here given as a literal hex string instead of a color resource.
        tiposVestuarioCompras.setCor(
                Color.parseColor("#2baf2b"));
        tiposVestuarioCompras.setIconId(86);
        tiposVestuarioCompras.setProfileId(profileId);
        categoryHelper.insertCategoria(tiposVestuarioCompras);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(tiposVestuarioCompras.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
        subcategory.setNome(otherLabel);
        subcategory.setIconId(667);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(tiposVestuarioCompras.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.green_600));
        subcategory.setNome(App.getInstance().getString(R.string.blusas));
        subcategory.setIconId(86);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        //Transporte
        BroadcastManager.getInstance().sendProgress(
                App.getInstance().getString(R.string.salvando_categorias_padrao),
                80);
        CategoriaDespesa transporteCategoria =  new CategoriaDespesa();
        transporteCategoria.setNome(App.getInstance().getString(R.string.transporte));
        transporteCategoria.setIconId(381);
        transporteCategoria.setCor(App.getInstance().getResources().getColor(R.color.yellow_700));
        transporteCategoria.setProfileId(profileId);
        categoryHelper.insertCategoria(transporteCategoria);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(transporteCategoria.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
        subcategory.setNome(otherLabel);
        subcategory.setIconId(667);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(transporteCategoria.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.light_green_600));
        subcategory.setNome(App.getInstance().getString(R.string.onibus));
        subcategory.setIconId(381);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(transporteCategoria.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.blue_500));
        subcategory.setNome(App.getInstance().getString(R.string.taxi));
        subcategory.setIconId(372);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(transporteCategoria.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.grey_700));
        subcategory.setNome(App.getInstance().getString(R.string.uber));
        subcategory.setIconId(372);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(transporteCategoria.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.orange_400));
        subcategory.setNome(App.getInstance().getString(R.string.metro));
        subcategory.setIconId(398);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(transporteCategoria.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.teal_500));
        subcategory.setNome(App.getInstance().getString(R.string.aviao));
        subcategory.setIconId(376);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        //Pagamentos
        CategoriaDespesa tiposPagamentos =  new CategoriaDespesa();
        // Pagamentos, Serviços and Saúde have no progress broadcast before them, so after 80 the
        // next value sent is the closing 90.
        tiposPagamentos.setNome(App.getInstance().getString(R.string.pagamentos));
        tiposPagamentos.setIconId(276);
        tiposPagamentos.setCor(App.getInstance().getResources().getColor(R.color.red_400));
        tiposPagamentos.setProfileId(profileId);
        categoryHelper.insertCategoria(tiposPagamentos);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(tiposPagamentos.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
        subcategory.setNome(otherLabel);
        subcategory.setIconId(667);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(tiposPagamentos.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.light_green_600));
        subcategory.setNome(App.getInstance().getString(R.string.taxas));
        subcategory.setIconId(683);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(tiposPagamentos.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.blue_500));
        subcategory.setNome(App.getInstance().getString(R.string.emprestimo));
        subcategory.setIconId(276);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        //Serviços
        CategoriaDespesa tiposServicos =  new CategoriaDespesa();
        tiposServicos.setNome(App.getInstance().getString(R.string.servicos));
        tiposServicos.setIconId(809);
        tiposServicos.setCor(App.getInstance().getResources().getColor(R.color.orange_400));
        tiposServicos.setProfileId(profileId);
        categoryHelper.insertCategoria(tiposServicos);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(tiposServicos.getId());
        subcategory.setIconId(667);
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
        subcategory.setNome(otherLabel);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(tiposServicos.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.light_green_600));
        subcategory.setNome(App.getInstance().getResources().getString(R.string.musica));
        subcategory.setIconId(683);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        //Saúde
        CategoriaDespesa tiposSaude =  new CategoriaDespesa();
        tiposSaude.setNome(App.getInstance().getString(R.string.saude));
        tiposSaude.setIconId(26);
        tiposSaude.setCor(App.getInstance().getResources().getColor(R.color.cyan_500));
        tiposSaude.setProfileId(profileId);
        categoryHelper.insertCategoria(tiposSaude);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(tiposSaude.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.grey_600));
        subcategory.setNome(otherLabel);
        subcategory.setIconId(667);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(tiposSaude.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.light_green_600));
        subcategory.setNome(App.getInstance().getString(R.string.remedios));
        subcategory.setIconId(120);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(tiposSaude.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.orange_400));
        subcategory.setNome(App.getInstance().getString(R.string.consulta));
        subcategory.setIconId(135);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        subcategory = new SubcategoriaDespesa();
        subcategory.setCategoryId(tiposSaude.getId());
        subcategory.setCor(App.getInstance().getResources().getColor(R.color.purple_400));
        subcategory.setNome(App.getInstance().getString(R.string.academia));
        subcategory.setIconId(523);
        subcategory.setProfileId(profileId);
        subCategoryHelper.insertSubcategoria(subcategory);

        // The two helpers are released in different ways: dispose for the subcategory helper and
        // disposeDataAccess for the bll category helper.
        subCategoryHelper.dispose();
        categoryHelper.disposeDataAccess();

        // This method sends no 100; completion is signalled by the caller's own progress, such as
        // notifyProgress(100) at the end of updateDatabase.
        BroadcastManager.getInstance().sendProgress(
                App.getInstance().getString(R.string.salvando_categorias_padrao),
                90);

    }

}
