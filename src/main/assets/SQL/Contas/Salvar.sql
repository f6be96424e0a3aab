INSERT INTO conta (id, descricao, dados_adicionais, data, somartotal, exibir_resumo, padrao_importacao, id_tipo, padrao,
                   image_id, profile_id, exibir_saldo, fav, sequence)
VALUES (:id, :descricao, :dados_adicionais, :dataCadastro, :somarTotal, :exibir_resumo, :padrao_importacao, :id_tipo, :padrao,
        :image_id, :profile_id, 'S', 0, 0)
