UPDATE sonhos
   SET descricao = :descricao, document_id = ifnull(:document_id, document_id), meta = :meta, expec = :expec, si = :si,
       icon_id = :icon_id, color = :color, motivacao = :motivacao, realizado = :realizado, data_realizado = :data_realizado,
       data_cadastro = :data_cadastro
 WHERE id = :id
