SELECT a.id AS id, a.profile_id AS id_profile, a.descricao AS descricao, a.valor + ifnull(a.juros, 0) AS valor, a.data AS data,
       cat.nome AS nome, ifnull(cat.cor, 0) AS cor, a.latitude AS latitude, a.longitude AS longitude
  FROM gasto a
  LEFT JOIN cat_despesas cat ON cat.id = a.idcategoria
 WHERE a.profile_id = :profile_id AND a.data_exclusao IS NULL
   AND ifnull(a.latitude, '') != '' AND ifnull(a.longitude, '') != ''
   AND date(a.data) BETWEEN date(:datainicio) AND date(:datafim)
 ORDER BY a.data
