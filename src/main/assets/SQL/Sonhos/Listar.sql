SELECT sonhos.id AS id, sonhos.descricao AS descricao, ifnull(sonhos.meta, 0) AS meta,
       (SELECT ifnull(sum(d.valor), 0) FROM sonhos_dep d WHERE d.id_sonho = sonhos.id) AS alcancado,
       sonhos.motivacao AS motivacao, ifnull(sonhos.icon_id, 770) AS icon_id, ifnull(sonhos.color, 0) AS color, sonhos.expec AS expec,
       sonhos.data_cadastro AS data_cadastro, ifnull(sonhos.si, 0) AS si, ifnull(sonhos.realizado, 'N') AS realizado,
       sonhos.data_realizado AS data_realizado, sonhos.profile_id AS profile_id, ifnull(sonhos.sync, 'N') AS sync,
       sonhos.document_id AS document_id
  FROM sonhos
 WHERE 1 = 1 {params}
 ORDER BY ifnull(sonhos.realizado, 'N'), sonhos.descricao
