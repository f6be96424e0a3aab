UPDATE cartao_credito
   SET nome = :nome, cor = :cor, img_id = :img_id, num_cartao = :num_cartao, conta_vinculada = :conta_vinculada,
       id_conta = nullif(:id_conta, ''), padrao = :padrao, tipo = :tipo, fechamento_dias_uteis = :fechamento_dias_uteis,
       dias_fechamento = :dias_fechamento, text_alt = :text_alt
 WHERE id = :id
