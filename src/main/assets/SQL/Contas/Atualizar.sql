UPDATE conta
   SET descricao = :descricao, dados_adicionais = :dados_adicionais, somartotal = :somartotal, padrao = :padrao,
       id_tipo = :id_tipo, exibir_resumo = :exibir_resumo, padrao_importacao = :padrao_importacao, image_id = :image_id
 WHERE id = :id
