INSERT INTO filtros (descricao, obs, hashtag, recorrencia, status, order_index, tipo_data, tipo, data_inicio, data_fim, temp, profile_id)
VALUES (:descricao, :obs, :hashtag, :recorrencia, :status, :order_index, :tipo_data, :tipo, :data_inicio, :data_fim, :temp, :profile_id)
