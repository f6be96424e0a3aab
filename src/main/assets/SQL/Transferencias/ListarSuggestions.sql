SELECT t.descricao AS descricao, t.valor AS val, t.profile_id AS profile_id,
       t.idganhode AS de, conta_de.descricao AS gan_de, ifnull(conta_de.image_id, 0) AS image_id_de,
       t.idganhopara AS para, conta_para.descricao AS gan_para, ifnull(conta_para.image_id, 0) AS image_id_para,
       max(t.id) AS ultima
  FROM transferencias t
  LEFT JOIN conta conta_de ON conta_de.id = t.idganhode
  LEFT JOIN conta conta_para ON conta_para.id = t.idganhopara
 WHERE t.profile_id = :profile_id AND ifnull(t.descricao, '') != ''
   AND (t.data_exclusao IS NULL OR date(t.data_exclusao) > date(:datainicio))
   AND lower(t.descricao) NOT IN (SELECT lower("desc") FROM sug_del WHERE type = 'T')
 GROUP BY t.descricao, t.idganhode, t.idganhopara
 ORDER BY t.descricao
