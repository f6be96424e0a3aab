UPDATE cat_despesas
   SET nome = :nome, cor = :cor, orcamento = :orcamento, not_dash = :not_dash, icon_id = :icon_id,
       document_id = ifnull(:document_id, document_id)
 WHERE id = :id
