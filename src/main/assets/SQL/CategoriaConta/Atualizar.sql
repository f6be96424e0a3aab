UPDATE tipos_ganho
   SET descricao = :descricao, cor = :cor, padrao = :padrao, not_dash = :not_dash, icon_id = :icon_id,
       not_resume = :not_resume, not_balance = :not_balance
 WHERE id = :id
