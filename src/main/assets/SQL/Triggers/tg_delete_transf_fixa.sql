CREATE TRIGGER IF NOT EXISTS tg_delete_transf_fixa AFTER DELETE ON transferencias BEGIN DELETE FROM transf_fixa WHERE idtransf = old.id; END
