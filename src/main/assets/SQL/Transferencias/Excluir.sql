DELETE FROM transferencias
