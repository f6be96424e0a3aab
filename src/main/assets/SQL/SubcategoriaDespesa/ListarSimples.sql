SELECT subcat_despesas.id AS id, subcat_despesas.profile_id AS profile_id, subcat_despesas.idcategoria AS idcategoria,
       subcat_despesas.document_id AS document_id, subcat_despesas.nome AS nome, ifnull(subcat_despesas.cor, 0) AS cor,
       ifnull(subcat_despesas.icon_id, -1) AS icon_id, ifnull(subcat_despesas.sync, 'N') AS sync,
       subcat_despesas.data_exclusao AS cat_data_exclusao, 0 AS registros, 0 AS efet, 0 AS pend
  FROM subcat_despesas /**{INNER_JOIN}**/
 WHERE (:idcategoria = '' OR subcat_despesas.idcategoria = :idcategoria) /**{params}**/
