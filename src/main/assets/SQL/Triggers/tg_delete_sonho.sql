CREATE TRIGGER IF NOT EXISTS tg_delete_sonho AFTER DELETE ON sonhos BEGIN DELETE FROM sonhos_dep WHERE id_sonho = old.id; END
