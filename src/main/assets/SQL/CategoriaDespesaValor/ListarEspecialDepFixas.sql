SELECT id, valor, id_despesa, ifnull(obs, '') AS obs, data, id_categoria, id_subcategoria, ifnull(excluido, 'N') AS excluido
  FROM categoria_valor_desp
 WHERE id_despesa = :id_despesa AND id_categoria = :id_categoria AND id_subcategoria = :id_subcategoria
   AND date(data, 'start of month') >= date(:data, 'start of month')
 ORDER BY data
