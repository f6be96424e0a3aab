INSERT INTO categoria_valor_desp (id_despesa, id_categoria, id_subcategoria, valor, data, obs, excluido)
SELECT id, idcategoria, id_subcategoria, valor, data, '', 'N' FROM gasto
 WHERE idcategoria IS NOT NULL AND id NOT IN (SELECT id_despesa FROM categoria_valor_desp)
