UPDATE orcamentos
   SET notify_over = :notify_over, exibir_resumo = :exibir_resumo, somar_sub = :somar_sub, nao_somadas = :nao_somadas,
       perc_alerta = :perc_alerta
 WHERE id = :id
