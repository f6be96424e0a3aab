SELECT subcat_receitas.id AS id, subcat_receitas.profile_id AS profile_id, subcat_receitas.idcategoria AS idcategoria,
       subcat_receitas.nome AS nome, ifnull(subcat_receitas.cor, 0) AS cor, ifnull(subcat_receitas.icon_id, -1) AS icon_id,
       ifnull(subcat_receitas.sync, 'N') AS sync, subcat_receitas.document_id AS document_id,
       subcat_receitas.data_exclusao AS cat_data_exclusao, 0 AS registros, 0 AS efet, 0 AS pend
  FROM subcat_receitas /**{INNER_JOIN}**/
 WHERE (:idcategoria = '' OR subcat_receitas.idcategoria = :idcategoria) /**{params}**/
