CREATE TABLE IF NOT EXISTS categoria_valor_desp (id INTEGER PRIMARY KEY AUTOINCREMENT, id_despesa INTEGER, id_categoria INTEGER,
       id_subcategoria INTEGER, valor REAL, data DATETIME, obs TEXT, excluido TEXT);
INSERT INTO categoria_valor_desp (id_despesa, id_categoria, id_subcategoria, valor, data, obs, excluido)
SELECT id, idcategoria, id_subcategoria, valor, data, '', 'N' FROM gasto WHERE idcategoria IS NOT NULL
