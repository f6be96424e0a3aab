UPDATE cartao_credito_mes SET attach_drive_id = :attach_drive_id WHERE id_cartao = :id_cartao AND mes = :mes AND ano = :ano
