SELECT cat_despesas.id AS id, cat_despesas.profile_id AS profile_id, cat_despesas.nome AS nome,
       cat_despesas.document_id AS document_id, ifnull(cat_despesas.sync, 'N') AS sync, ifnull(cat_despesas.cor, 0) AS cor,
       ifnull(cat_despesas.orcamento, 'S') AS orcamento, ifnull(cat_despesas.not_dash, 'N') AS not_dash,
       ifnull(cat_despesas.icon_id, -1) AS icon_id, cat_despesas.data_exclusao AS cat_data_exclusao,
       CASE WHEN cat_despesas.nome IN ('Outros', 'Otros', 'Others') THEN 0 ELSE 1 END AS ord, 0 AS registros, 0 AS efet, 0 AS pend
  FROM cat_despesas
 WHERE 1 = 1 /**{params}**/
