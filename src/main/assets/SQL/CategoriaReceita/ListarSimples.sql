SELECT cat_deposito.id AS cat_id, cat_deposito.descricao AS descr, ifnull(cat_deposito.cor, 0) AS cor,
       cat_deposito.profile_id AS profile_id, ifnull(cat_deposito.icon_id, -1) AS icon_id,
       cat_deposito.data_exclusao AS cat_data_exclusao, ifnull(cat_deposito.not_dash, 'N') AS not_dash,
       ifnull(cat_deposito.sync, 'N') AS sync, cat_deposito.document_id AS document_id,
       CASE WHEN cat_deposito.descricao IN ('Outros', 'Otros', 'Others') THEN 0 ELSE 1 END AS ord, 0 AS registros, 0 AS efet, 0 AS pend
  FROM cat_deposito
 WHERE 1 = 1 /**{params}**/
