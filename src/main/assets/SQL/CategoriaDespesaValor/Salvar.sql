INSERT INTO categoria_valor_desp (id_despesa, id_categoria, id_subcategoria, valor, data, obs, excluido)
VALUES (:id_despesa, :id_categoria, :id_subcategoria, :valor, :data, :obs, :excluido)
